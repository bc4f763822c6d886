/*
 * Draws one scrolling screen of a tile-based map for a MIDP device and loads the per-screen data
 * it needs from resource files. loadScript(id) fills the static arrays: a rectangle layer, two
 * 1000-cell tile layers, background and foreground object lists, a per-tile byte table and a text
 * string. render then builds the frame offscreen from those arrays plus World's sprite, actor and
 * player state. drawSprite assembles a sprite from a grid of 8x8 cells, and drawBorder tiles a
 * frame from World.borderData. All positions are logical 320x200 units multiplied by
 * SettingsMenu.multiplier, and render reads objectLists, which stays null until loadScript has
 * run.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer 
{
    /**
     * Set by loadScript from the length-prefixed string at the start of each screen file; it keeps
     * the empty string until a screen has been loaded.
     */
    public static String dialogText = ""; 
    /**
     * Index 0 holds rectangles as 5-int records (color, x, y, width, height). Indices 1 and 2 each
     * hold 1000 cells (25 rows of 40) as (transform, tile code) pairs: background at 1 and
     * foreground at 2.
     */
    private static int[][] tileLayers = new int[3][];
    /**
     * Two flat lists of (sprite id, x, y) triples, with [0] drawn behind the sprites and [1] in
     * front of the foreground tiles. loadScript replaces the outer array on each load and leaves
     * an entry null when the file has no objects for it.
     */
    private static int[][] objectLists = null;
    /**
     * Indices into World.sprites that render walks in order. They are assigned outside this class
     * and must be non-null before render runs.
     */
    public static int[] visibleSprites = null;
    /**
     * Filled from the last block of a screen file. Only the first "length" entries are
     * overwritten, so later entries keep values from screens loaded earlier.
     */
    public static int[] tiles = new int[4000];
    /**
     * Indices into World.actors that render draws after the foreground layer. They must be set
     * before render is called.
     */
    public static int[] visibleActors = null;
    /**
     * Current step for each of the 9 animation slots. drawSprite uses it to pick the (orientation,
     * frame) pair for any sprite whose spriteData[2] names that slot.
     */
    public static int[] frameOffsets = new int[9]; 
    /**
     * Class used to open screen resources. loadScript looks it up by name on first use and caches
     * it here.
     */
    private static Class mainClass;
    
    // Renders the visible game tiles and objects to the screen  
    public static void render(Graphics g) { 
    	// The viewport is the device screen capped at the scaled map size. For example, with
    	// multiplier 2 on an 800x320 screen, the width is capped to 640 and the height stays 320
    	// because 400 is larger.
    	int screenWidthMax;
    	if ((screenWidthMax = AppState.screenWidth) > 320 * SettingsMenu.multiplier) {
    		screenWidthMax = 320 * SettingsMenu.multiplier;
    	}    	
    	int screenHeightMax;
    	if ((screenHeightMax = AppState.screenHeight) > 200 * SettingsMenu.multiplier) {
    		screenHeightMax = 200 * SettingsMenu.multiplier;
    	} 
    	int scrx;
    	// Camera x centres the player's logical x and is clamped to [0, map width - viewport].
    	// With multiplier 2, a viewport of 480 and player x 300: 600 - 240 = 360, and 360 + 480
    	// exceeds 640, so scrx becomes 160.
    	if ((scrx = World.playerState[4] * SettingsMenu.multiplier - screenWidthMax / 2) < 0) {
    		scrx = 0;
    	} 
    	if (scrx + screenWidthMax > 320 * SettingsMenu.multiplier) {
    		scrx = 320 * SettingsMenu.multiplier - screenWidthMax;
    	}    	
    	int scry;
    	// Same clamp vertically, but the player's y is first shifted up by 24 device pixels, which
    	// are not scaled by the multiplier. When the viewport equals the full map height, scry
    	// always ends at 0.
    	if ((scry = World.playerState[5] * SettingsMenu.multiplier - 24 - screenHeightMax / 2) < 0) {
    		scry = 0;
    	} 
    	if (scry + screenHeightMax > 200 * SettingsMenu.multiplier) {
    		scry = 200 * SettingsMenu.multiplier - screenHeightMax;
    	} 
    	// Each call composes into a new mutable Image of viewport size, starting white as MIDP
    	// creates it. Everything below is drawn into it in back-to-front order, so later layers
    	// cover earlier ones.
    	Image img = Image.createImage(screenWidthMax, screenHeightMax);
    	Graphics imgG = img.getGraphics(); 
    	
    	// Draw layer 0: Rectangles
    	for (int i = 0; i < MapRenderer.tileLayers[0].length; i += 5) {
    		// Width and height are stored one less than drawn, so the +1 makes them inclusive. A
    		// record with w = 0 and h = 3 fills 1 x 4 logical units, which is 2 x 8 pixels at
    		// multiplier 2.
    		imgG.setColor(MapRenderer.tileLayers[0][i]);
            imgG.fillRect(MapRenderer.tileLayers[0][i + 1] * SettingsMenu.multiplier - scrx, MapRenderer.tileLayers[0][i + 2] * SettingsMenu.multiplier - scry, (MapRenderer.tileLayers[0][i + 3] + 1) * SettingsMenu.multiplier, (MapRenderer.tileLayers[0][i + 4] + 1) * SettingsMenu.multiplier);
    	} 
    	  	
    	// Draw layer 1: Background tiles 
    	// A tile value divided by 1000 selects the tile image; the remainder is the cell in a 40-cell-wide sheet
    	int tile = 0, ti = 0, tj = 0, pti = 0, ptj = 0;   	
    	int scrcamx = scrx / (8 * SettingsMenu.multiplier); // Screen x coordinates in background tiles
    	int scrcamy = scry / (8 * SettingsMenu.multiplier); // Screen y coordinates in background tiles
    	// The cell range starts at the camera's cell and adds one extra column and row to cover
    	// partly visible cells. With multiplier 2, scrx 160 and width 480, columns 10 to 40 are
    	// visited; column 40 gives tile = 40 + 40i, which is the next row's first cell, and that
    	// cell is drawn at its own position.
    	int scrcamex = scrcamx + screenWidthMax / (8 * SettingsMenu.multiplier) + 1; // End x coordinate of background tiles to be drawn
    	int scrcamey = scrcamy + screenHeightMax / (8 * SettingsMenu.multiplier) + 1; // End y coordinate of background tiles to be drawn  
    	for (int i = scrcamy; i < scrcamey; ++i) {
    		for (int j = scrcamx; j < scrcamex; ++j) {
    			// Cells numbered 1000 or more (row 25 and beyond) fall outside the 1000-cell layer
    			// and are skipped. A tile code of 0 or less marks an empty cell. Slot [2*tile]
    			// holds the drawRegion transform and [2*tile+1] holds the code.
    			if ((tile = j + i * 40) < 1000 && MapRenderer.tileLayers[1][(tile << 1) + 1] > 0) {
                    // Worked example: code 2043 gives image 2 and remainder 43. That is sheet row
                    // tj = 1 and column pti = 3, so the source region starts at logical (24, 8).
                    ti = MapRenderer.tileLayers[1][(tile << 1) + 1] / 1000;
                    pti = MapRenderer.tileLayers[1][(tile << 1) + 1] - ti * 1000;
                    tj = pti / 40;
                    pti -= tj * 40;
                    ptj = tile / 40;
                    // The destination is column tile - 40*ptj and row ptj, 8 logical units each,
                    // minus the camera offset. Anchor 20 is Graphics.TOP | Graphics.LEFT, and the
                    // transform from the pair's first slot rotates or mirrors the cell.
                    imgG.drawRegion(World.tileImages[MapRenderer.tileLayers[1][(tile << 1) + 1] / 1000], (pti << 3) * SettingsMenu.multiplier, (tj << 3) * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, MapRenderer.tileLayers[1][tile << 1], (tile - ptj * 40 << 3) * SettingsMenu.multiplier - scrx, (ptj << 3) * SettingsMenu.multiplier - scry, 20);
    			} 
    		} 
    	}  
    	
    	// Draw objects in the background (layer 0)
    	if (MapRenderer.objectLists[0] != null) {
    		// Background objects are drawn after background tiles and before sprites, never
    		// mirrored. Their x and y are already logical pixels because loadScript multiplied the
    		// stored bytes by 8.
    		for (int i = 0; i < MapRenderer.objectLists[0].length; i += 3) {
    			drawSprite(imgG, MapRenderer.objectLists[0][i], (MapRenderer.objectLists[0][i + 1] * SettingsMenu.multiplier - scrx), (MapRenderer.objectLists[0][i + 2] * SettingsMenu.multiplier - scry), 0);
    		} 
    	} 
    	
    	// Draw visible sprites
    	for (int i = 0; i < MapRenderer.visibleSprites.length; ++i) {
    		int s = 0;
    		// A sprite is mirrored (alt 2) only when field 12 is negative and field 1 is nonzero.
    		// Field 2 must equal 1 for it to be drawn at all; field 3 is the spriteData id and
    		// fields 4 and 5 are its logical position.
    		if (World.sprites[MapRenderer.visibleSprites[i]][12] < 0 && World.sprites[MapRenderer.visibleSprites[i]][1] != 0) {
    			s = 2;
    		} 
    		if (World.sprites[MapRenderer.visibleSprites[i]][2] == 1) {
    			drawSprite(imgG, World.sprites[MapRenderer.visibleSprites[i]][3], (World.sprites[MapRenderer.visibleSprites[i]][4] * SettingsMenu.multiplier - scrx), (World.sprites[MapRenderer.visibleSprites[i]][5] * SettingsMenu.multiplier - scry), s);
    		}  
    	} 
    	
    	// Draw layer 2: Foreground tiles
    	scrcamx = scrx / (8 * SettingsMenu.multiplier);
    	scrcamy = scry / (8 * SettingsMenu.multiplier);
    	scrcamex = scrcamx + screenWidthMax / (8 * SettingsMenu.multiplier) + 1;
    	scrcamey = scrcamy + screenHeightMax / (8 * SettingsMenu.multiplier) + 1;
    	// The foreground pass uses the same cell range and code decoding as the background pass.
    	// Drawn after the sprites, these tiles cover any sprite they overlap.
    	for (int i = scrcamy; i < scrcamey; ++i) {
    		for (int j = scrcamx; j < scrcamex; ++j) {
    			if ((tile = j + i * 40) < 1000 && MapRenderer.tileLayers[2][(tile << 1) + 1] > 0) {
                    ti = MapRenderer.tileLayers[2][(tile << 1) + 1] / 1000;
                    pti = MapRenderer.tileLayers[2][(tile << 1) + 1] - ti * 1000;
                    tj = pti / 40;
                    pti -= tj * 40;
                    ptj = tile / 40;
                	imgG.drawRegion(World.tileImages[MapRenderer.tileLayers[2][(tile << 1) + 1] / 1000], (pti << 3) * SettingsMenu.multiplier, (tj << 3) * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, MapRenderer.tileLayers[2][tile << 1], (tile - ptj * 40 << 3) * SettingsMenu.multiplier - scrx, (ptj << 3) * SettingsMenu.multiplier - scry, 20);
    			} 
    		} 
    	}
    	
    	// Draw objects in the foreground
        if (MapRenderer.objectLists[1] != null) {
        	// Foreground objects go over the foreground tiles and under actors and the player, in
        	// the same triple layout as the background list.
        	for (int i = 0; i < MapRenderer.objectLists[1].length; i += 3) {
        		drawSprite(imgG, MapRenderer.objectLists[1][i], (MapRenderer.objectLists[1][i + 1] * SettingsMenu.multiplier - scrx), (MapRenderer.objectLists[1][i + 2] * SettingsMenu.multiplier - scry), 0);
            } 
        }
        
        // Draw the visible actors in the scene
        for (int i = 0; i < MapRenderer.visibleActors.length; ++i) {
        	int s = 0;
        	// Unlike sprites, an actor is mirrored whenever field 12 is negative, whatever field 1
        	// holds. Field 1 must be 1 to draw it, field 2 is its spriteData id and fields 5 and 6
        	// are its position.
        	if (World.actors[MapRenderer.visibleActors[i]][12] < 0) {
        		s = 2;
        	}
        	if (World.actors[MapRenderer.visibleActors[i]][1] == 1) {
        		drawSprite(imgG, World.actors[MapRenderer.visibleActors[i]][2], (World.actors[MapRenderer.visibleActors[i]][5] * SettingsMenu.multiplier - scrx), (World.actors[MapRenderer.visibleActors[i]][6] * SettingsMenu.multiplier - scry), s);
        	}
        }
        
        // Draw the player character
        int s2 = 0;
        // The player is drawn last so it sits on top of everything. It is mirrored when
        // playerState[21] is -1, uses spriteData id playerState[22] + playerState[2], and is
        // placed 12 units left and 24 up from its logical position.
        if (World.playerState[21] == -1) {
        	s2 = 2;
        }
        
        drawSprite(imgG, World.playerState[22] + World.playerState[2], (World.playerState[4] - 12) * SettingsMenu.multiplier - scrx, (World.playerState[5] - 24) * SettingsMenu.multiplier - scry, s2);
        // The composed image is centred on the real screen. When the screen is larger than the
        // scaled map, the margin around the image keeps whatever g already held.
        g.drawImage(img, AppState.screenWidth / 2, AppState.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Counts frames drawn, one per render call. A collection is then requested because each
        // call has just allocated a full viewport Image.
        AppState.frameCount++;
        System.gc();
    } 
    
    
    /* Draws a sprite; a positive alt mirrors it horizontally */ 
    public static void drawSprite(Graphics g, int spriteId, int x0, int y0, int alt) {
        int frame = 0;
        int orient = 0;
        // spriteData[id][2] names the animation slot, and from index 3 the row holds (orientation,
        // frame index) pairs. The pair used is frameOffsets[slot]; for example, step 2 reads the
        // orientation from [7] and the frame from [8].
        int slot = World.spriteData[spriteId][2];
        orient = World.spriteData[spriteId][3 + (frameOffsets[slot] << 1)];
        frame = World.spriteData[spriteId][4 + (frameOffsets[slot] << 1)];
        // Mirroring swaps the horizontal sense of the orientation: 0 and 2 swap, 1 and 3 swap, 4
        // and 5 swap, 6 and 7 swap. Values outside 0 to 7 pass through unchanged.
        if (alt > 0) {
    	  switch (orient) { 
            case 0: 
              orient = 2; 
    		  break;
            case 1: 
              orient = 3; 
    		  break;
            case 2: 
              orient = 0; 
    		  break;
            case 3: 
              orient = 1; 
    		  break;
            case 4: 
              orient = 5; 
    		  break;
            case 5: 
              orient = 4; 
    		  break;
            case 6: 
              orient = 7; 
    		  break;
            case 7: 
              orient = 6; 
    		  break;
          } 
        } 
        int frmx = 0, frmy = 0;
        int indicex = 0, pti = 0, ptj = 0;
        int m = 0;
        // A World.frames row holds width and height in cells, then frmx*frmy (transform, tile
        // code) pairs in row-major order. A 3x2 frame therefore has 2 + 12 ints.
        frmx = World.frames[frame][0];
        frmy = World.frames[frame][1];
        // Holds the cell pairs in drawing order after orientation is applied. Orientation 0 copies
        // them as stored, and cases 1 to 3 below rebuild them.
        int[] frametemp = new int[frmx * frmy << 1];
        if (orient == 0) {
          for (int i = 0; i < frmx * frmy << 1; i++) {
            frametemp[i] = World.frames[frame][i + 2];
          } 
        }
        int transform = 0;
        switch (orient) { 
          // Case 1 walks the rows bottom to top, which flips the grid vertically. Each cell's own
          // transform is remapped (0 and 1, 2 and 3, 4 and 6, 5 and 7) so its pixels flip the same
          // way as its position.
          case 1: 
            m = 0;			
            for (int k = frmy - 1; k >= 0; k--) {				
            	for (int i = 0; i < frmx; i++ ) {
            		transform = World.frames[frame][(k * frmx << 1) + (i << 1) + 2];
            		indicex = World.frames[frame][(k * frmx << 1) + (i << 1) + 3]; 
            		switch (transform) { 
		              case 0: 
		            	  transform = 1; 
		            	  break;
		              case 1: 
		            	  transform = 0; 
		            	  break;
		              case 2: 
		            	  transform = 3; 
		            	  break;
		              case 3: 
		            	  transform = 2; 
		            	  break;
		              case 4: 
		            	  transform = 6; 
		            	  break;
		              case 5: 
		            	  transform = 7; 
		            	  break;
		              case 6: 
		            	  transform = 4; 
		            	  break;
		              case 7: 
		            	  transform = 5; 
		            	  break;
            		} 
            		frametemp[m] = transform;
            		frametemp[m + 1] = indicex;
            		m += 2;
            	} 
            }	
            break;			
          case 2: 
            m = 0;			
            // Case 2 reverses columns within each row, mirroring the grid horizontally. For
            // example, a 2x1 frame A(transform 0), B(transform 2) becomes B(transform 0),
            // A(transform 2).
            for (int k = 0; k < frmy; k++) {				
            	for (int i = frmx - 1; i >= 0; i--) {
            		transform = World.frames[frame][(k * frmx << 1) + (i << 1) + 2];
            		indicex = World.frames[frame][(k * frmx << 1) + (i << 1) + 3];
            		switch (transform) { 
		              case 0: 
		            	  transform = 2; 
		            	  break;
		              case 1: 
		            	  transform = 3; 
		            	  break;
		              case 2: 
		            	  transform = 0; 
		            	  break;
		              case 3: 
		            	  transform = 1; 
		            	  break;
		              case 4: 
		            	  transform = 5; 
		            	  break;
		              case 5: 
		            	  transform = 4; 
		            	  break;
		              case 6: 
		            	  transform = 7; 
		            	  break;
		              case 7: 
		            	  transform = 6; 
		            	  break;
            		} 
            		frametemp[m] = transform;
            		frametemp[m + 1] = indicex;
            		m += 2;
            	} 
            }		
            break;			
          case 3: 
            m = 0;			
            // Case 3 reverses both rows and columns, turning the grid 180 degrees. Transforms pair
            // 0 with 3, 1 with 2, 4 with 7 and 5 with 6, so each cell turns with it.
            for (int k = frmy - 1; k >= 0; k--) {				
            	for (int i = frmx - 1; i >= 0; i--) {
            		transform = World.frames[frame][(k * frmx << 1) + (i << 1) + 2];
            		indicex = World.frames[frame][(k * frmx << 1) + (i << 1) + 3];
            		switch (transform) { 
		              case 0: 
		            	  transform = 3; 
		            	  break;
		              case 1: 
		            	  transform = 2; 
		            	  break;
		              case 2: 
		            	  transform = 1; 
		            	  break;
		              case 3: 
		            	  transform = 0; 
		            	  break;
		              case 4: 
		            	  transform = 7; 
		            	  break;
		              case 5: 
		            	  transform = 6; 
		            	  break;
		              case 6: 
		            	  transform = 5; 
		            	  break;
		              case 7: 
		            	  transform = 4; 
		            	  break;
            		} 
            		frametemp[m] = transform;
            		frametemp[m + 1] = indicex;
            		m += 2;	
            	} 
            } 
            break;			
        } 
        // Cell (k, i) of the reordered grid lands at x0 + 8k, y0 + 8i logical units from the
        // sprite origin. Unlike the map layers, no cell is skipped for a zero code.
        for (int i = 0; i < frmy; i++) {
        	for (int k = 0; k < frmx; k++) {
        		transform = frametemp[(i * frmx << 1) + (k << 1)];
        		ptj = frametemp[(i * frmx << 1) + (k << 1) + 1];
        		// Removes the image number to leave the sheet cell. For example, 1085 keeps 85,
        		// which becomes row 2 and column 5 of image 1.
        		pti = ptj / 1000 * 1000;
        		indicex = ptj - pti;
        		pti = indicex / 40;
        		indicex -= pti * 40;
              	g.drawRegion(World.tileImages[frametemp[(i * frmx << 1) + (k << 1) + 1] / 
              			             1000], indicex * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier,
              			             8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, transform, x0 + (k << 3) * SettingsMenu.multiplier,
              			             y0 + (i << 3) * SettingsMenu.multiplier, 20); 
        	} 
        } 
    }
    
    
    // Draws a tiled frame around the given rectangle
    public static void drawBorder(Graphics g, int x, int y, int w, int h) { 
    	// borderData is 32 (transform, tile code) pairs forming a 6x6 cell grid of 3x3 blocks,
    	// row-major, with the four centre cells omitted. Each block is 16x16 logical units made of
    	// four 8x8 cells, and a code of 0 or less leaves its cell undrawn. This loop fills the top
    	// and bottom edges between the corners. With w = 64 at multiplier 1, it places blocks at
    	// x+16 and x+32.
    	for (int _idx = x + 16 * SettingsMenu.multiplier; _idx < x + w - 16 * SettingsMenu.multiplier; _idx += 16 * SettingsMenu.multiplier) { 
    		int pti = 0, ptj = 0;
    		// Top edge, upper cells: pairs 2 and 3 of grid row 0, at ints 4 to 7.
    		int idxtil = World.borderData[4];
            int numtil = World.borderData[5];
            pti = numtil / 1000 * 1000;
            ptj = numtil - pti;
            pti = ptj / 40;
            ptj -= pti * 40;
            if (numtil > 0) {
              g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, _idx, y, 20);
            } 
            
            idxtil = World.borderData[6];
            numtil = World.borderData[7];
            pti = numtil / 1000 * 1000;
            ptj = numtil - pti;
            pti = ptj / 40;
            ptj -= pti * 40;
            if (numtil > 0) {
              g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, _idx + 8 * SettingsMenu.multiplier, y, 20);
            } 
            
            // Top edge, lower cells: pairs 8 and 9 of grid row 1, at ints 16 to 19, placed one
            // cell below.
            idxtil = World.borderData[16];
            numtil = World.borderData[17];
            pti = numtil / 1000 * 1000;
            ptj = numtil - pti;
            pti = ptj / 40;
            ptj -= pti * 40;
            if (numtil > 0) {
              g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, _idx, y + 8 * SettingsMenu.multiplier, 20);
            } 
            
            idxtil = World.borderData[18];
            numtil = World.borderData[19];
            pti = numtil / 1000 * 1000;
            ptj = numtil - pti;
            pti = ptj / 40;
            ptj -= pti * 40;
            if (numtil > 0) {
              g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, _idx + 8 * SettingsMenu.multiplier, y + 8 * SettingsMenu.multiplier, 20);
            } 
            
            // The bottom edge starts 16 units above the rectangle's bottom. Its upper cells come
            // from grid row 4 (ints 44 to 47) and its lower cells from row 5 (ints 56 to 59).
            idxtil = World.borderData[44];
            numtil = World.borderData[45];
            int idxy = y + h - 16 * SettingsMenu.multiplier;
            pti = numtil / 1000 * 1000;
            ptj = numtil - pti;
            pti = ptj / 40;
            ptj -= pti * 40;
            if (numtil > 0) {
              g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, _idx, idxy, 20);
            } 
            
            idxtil = World.borderData[46];
            numtil = World.borderData[47];
            pti = numtil / 1000 * 1000;
            ptj = numtil - pti;
            pti = ptj / 40;
            ptj -= pti * 40;
            if (numtil > 0) {
              g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, _idx + 8 * SettingsMenu.multiplier, idxy, 20);
            } 
            
            idxtil = World.borderData[56];
            numtil = World.borderData[57];
            pti = numtil / 1000 * 1000;
            ptj = numtil - pti;
            pti = ptj / 40;
            ptj -= pti * 40;
            if (numtil > 0) {
              g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, _idx, idxy + 8 * SettingsMenu.multiplier, 20);
            } 
            
            idxtil = World.borderData[58];
            numtil = World.borderData[59];
            pti = numtil / 1000 * 1000;
            ptj = numtil - pti;
            pti = ptj / 40;
            ptj -= pti * 40;
            if (numtil > 0) {
              g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, _idx + 8 * SettingsMenu.multiplier, idxy + 8 * SettingsMenu.multiplier, 20);
            } 
        } 
        
        // Left and right edges between the corners use grid rows 2 and 3, which hold only 4 pairs
        // each because the centre block is absent. Left cells are at ints 24 to 27 and 32 to 35;
        // right cells are at ints 28 to 31 and 36 to 39.
        for (int idy = y + 16 * SettingsMenu.multiplier; idy < y + h - 16 * SettingsMenu.multiplier; idy += 16 * SettingsMenu.multiplier) { 
        	int pti = 0; 
        	int ptj = 0;
        	int idxtil2 = World.borderData[24];
        	int numtil2 = World.borderData[25];
        	pti = numtil2 / 1000 * 1000;
        	ptj = numtil2 - pti;
        	pti = ptj / 40;
        	ptj -= pti * 40;
        	if (numtil2 > 0) {
        		g.drawRegion(World.tileImages[numtil2 / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil2, x, idy, 20);
        	} 
            
        	idxtil2 = World.borderData[26];
        	numtil2 = World.borderData[27];
        	pti = numtil2 / 1000 * 1000;
        	ptj = numtil2 - pti;
        	pti = ptj / 40;
        	ptj -= pti * 40;
        	if (numtil2 > 0) {
        		g.drawRegion(World.tileImages[numtil2 / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil2, x + 8 * SettingsMenu.multiplier, idy, 20);
            } 
            
        	idxtil2 = World.borderData[32];
        	numtil2 = World.borderData[33];
        	pti = numtil2 / 1000 * 1000;
        	ptj = numtil2 - pti;
        	pti = ptj / 40;
        	ptj -= pti * 40;
        	if (numtil2 > 0) {
        		g.drawRegion(World.tileImages[numtil2 / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil2, x, idy + 8 * SettingsMenu.multiplier, 20);
            } 
            
        	idxtil2 = World.borderData[34];
        	numtil2 = World.borderData[35];
        	pti = numtil2 / 1000 * 1000;
        	ptj = numtil2 - pti;
        	pti = ptj / 40;
        	ptj -= pti * 40;
        	if (numtil2 > 0) {
        		g.drawRegion(World.tileImages[numtil2 / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil2, x + 8 * SettingsMenu.multiplier, idy + 8 * SettingsMenu.multiplier, 20);
            } 
            
        	idxtil2 = World.borderData[28];
        	numtil2 = World.borderData[29];
        	// The right edge column starts 16 units left of the rectangle's right side, matching
        	// where the corner blocks are placed.
        	int idxx = x + w - 16 * SettingsMenu.multiplier;
        	pti = numtil2 / 1000 * 1000;
        	ptj = numtil2 - pti;
        	pti = ptj / 40;
        	ptj -= pti * 40;
        	if (numtil2 > 0) {
        		g.drawRegion(World.tileImages[numtil2 / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil2, idxx, idy, 20);
            } 
            
        	idxtil2 = World.borderData[30];
        	numtil2 = World.borderData[31];
        	pti = numtil2 / 1000 * 1000;
        	ptj = numtil2 - pti;
        	pti = ptj / 40;
        	ptj -= pti * 40;
        	if (numtil2 > 0) {
        		g.drawRegion(World.tileImages[numtil2 / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil2, idxx + 8 * SettingsMenu.multiplier, idy, 20);
            } 
            
        	idxtil2 = World.borderData[36];
        	numtil2 = World.borderData[37];
        	pti = numtil2 / 1000 * 1000;
        	ptj = numtil2 - pti;
        	pti = ptj / 40;
        	ptj -= pti * 40;
        	if (numtil2 > 0) {
        		g.drawRegion(World.tileImages[numtil2 / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil2, idxx, idy + 8 * SettingsMenu.multiplier, 20);
            } 
            
        	idxtil2 = World.borderData[38];
        	numtil2 = World.borderData[39];
        	pti = numtil2 / 1000 * 1000;
        	ptj = numtil2 - pti;
        	pti = ptj / 40;
        	ptj -= pti * 40;
        	if (numtil2 > 0) {
        		g.drawRegion(World.tileImages[numtil2 / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil2, idxx + 8 * SettingsMenu.multiplier, idy + 8 * SettingsMenu.multiplier, 20);
            } 
        } 
        
        // The corners are drawn last, so they cover any edge block that overlaps them. This
        // happens when w or h is under 32 logical units, which also leaves the edge loops empty.
        int pti = 0;
        int ptj = 0;
        // Top-left corner: ints 0 to 3 from grid row 0 and ints 12 to 15 from row 1.
        int idxtil = World.borderData[0];
        int numtil = World.borderData[1];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x, y, 20);
        } 
        
        idxtil = World.borderData[2];
        numtil = World.borderData[3];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + 8 * SettingsMenu.multiplier, y, 20);
        } 
        
        idxtil = World.borderData[12];
        numtil = World.borderData[13];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x, y + 8 * SettingsMenu.multiplier, 20);
        } 
        
        idxtil = World.borderData[14];
        numtil = World.borderData[15];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + 8 * SettingsMenu.multiplier, y + 8 * SettingsMenu.multiplier, 20);
        } 
        
        // Top-right corner at x + w - 16: ints 8 to 11 from row 0 and ints 20 to 23 from row 1.
        idxtil = World.borderData[8];
        numtil = World.borderData[9];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + w - 16 * SettingsMenu.multiplier, y, 20);
        } 
        
        idxtil = World.borderData[10];
        numtil = World.borderData[11];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + w - 8 * SettingsMenu.multiplier, y, 20);
        } 
        
        idxtil = World.borderData[20];
        numtil = World.borderData[21];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + w - 16 * SettingsMenu.multiplier, y + 8 * SettingsMenu.multiplier, 20);
        } 
        
        idxtil = World.borderData[22];
        numtil = World.borderData[23];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + w - 8 * SettingsMenu.multiplier, y + 8 * SettingsMenu.multiplier, 20);
        } 
        
        // Bottom-left corner: ints 40 to 43 from row 4 and ints 52 to 55 from row 5.
        idxtil = World.borderData[40];
        numtil = World.borderData[41];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x, y + h - 16 * SettingsMenu.multiplier, 20);
        } 
        
        idxtil = World.borderData[42];
        numtil = World.borderData[43];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + 8 * SettingsMenu.multiplier, y + h - 16 * SettingsMenu.multiplier, 20);
        } 
        
        idxtil = World.borderData[52];
        numtil = World.borderData[53];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x, y + h - 8 * SettingsMenu.multiplier, 20);
        } 
        
        idxtil = World.borderData[54];
        numtil = World.borderData[55];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + 8 * SettingsMenu.multiplier, y + h - 8 * SettingsMenu.multiplier, 20);
        } 
        
        // Bottom-right corner: ints 48 to 51 from row 4 and ints 60 to 63 from row 5.
        idxtil = World.borderData[48];
        numtil = World.borderData[49];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + w - 16 * SettingsMenu.multiplier, y + h - 16 * SettingsMenu.multiplier, 20);
        } 
        
        idxtil = World.borderData[50];
        numtil = World.borderData[51];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + w - 8 * SettingsMenu.multiplier, y + h - 16 * SettingsMenu.multiplier, 20);
        } 
        
        idxtil = World.borderData[60];
        numtil = World.borderData[61];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + w - 16 * SettingsMenu.multiplier, y + h - 8 * SettingsMenu.multiplier, 20);
        } 
        
        idxtil = World.borderData[62];
        numtil = World.borderData[63];
        pti = numtil / 1000 * 1000;
        ptj = numtil - pti;
        pti = ptj / 40;
        ptj -= pti * 40;
        if (numtil > 0) {
        	g.drawRegion(World.tileImages[numtil / 1000], ptj * 8 * SettingsMenu.multiplier, pti * 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, 8 * SettingsMenu.multiplier, idxtil, x + w - 8 * SettingsMenu.multiplier, y + h - 8 * SettingsMenu.multiplier, 20);
        }
    } 
    
    
    // Loads the map data 
    public static void loadScript(int id) { 
    	StringBuffer line = new StringBuffer();
    	// A fresh two-slot array replaces the object lists before reading, so a screen whose file
    	// has no objects leaves null entries that render skips.
    	objectLists = new int[2][]; 
    	// The id is zero-padded to three digits, so 7 opens dat/scr/007.dat. Ids of 1000 or more
    	// keep all their digits.
    	String name = Integer.toString(id);
    	while (name.length() < 3) {
    		name = "0" + name;
    	} 
    	// This runs before the try block, so a NoClassDefFoundError from findClass leaves
    	// loadScript uncaught. A missing resource gives a null stream; the first read then throws
    	// inside the try and is reported there.
    	DataInputStream datain = new DataInputStream((mainClass == null 
    			? (mainClass = findClass("m")) : mainClass).getResourceAsStream(
    					new StringBuffer().append("dat/scr/").append(name).append(".dat").toString()));
    	try { 
    		// Load the screen's text string
    		int length = datain.read();
    		for (int j = 0; j < length; ++j) {
                int ch = datain.read();
                if (ch >= 192 && ch <= 255) {
                  ch += 848;
                }
                line.append((char)ch);
            } 
    		dialogText = line.toString();
    		line.setLength(0);  		
    		// Load background rectangles: color, then packed position and size
    		length = datain.read() + (datain.read() << 8); 
    		tileLayers[0] = new int[length / 7 * 5];
    		int temp = 0;
    		int value;
    		for (int j = 0; j < length; j += 7) {
    			// Java evaluates the three reads left to right, so the bytes arrive as red, green,
    			// blue. The -16777216 term is 0xFF000000, an opaque alpha.
    			tileLayers[0][temp] = -16777216 + 65536 * datain.read() + 256 * datain.read() + datain.read();
    			value = datain.read() + (datain.read() << 8);
                // Position is packed as y*320 + x. For example, 6425 splits into y = 20 and x =
                // 25. The size uses the same packing, with width stored in [3] and height in [4].
                tileLayers[0][temp + 2] = value / 320;
                tileLayers[0][temp + 1] = value - tileLayers[0][temp + 2] * 320;
                value = datain.read() + (datain.read() << 8);
                tileLayers[0][temp + 4] = value / 320;
                tileLayers[0][temp + 3] = value - tileLayers[0][temp + 4] * 320;
                temp += 5;
            } 
    		// Load background tiles data; each value packs the transform (/ 8000) and the tile
    		length = datain.read() + (datain.read() << 8);
    		tileLayers[1] = new int[2000];
    		for (int j = (temp = 0); j < 1000; temp += 2) {
    			value = datain.read() + (datain.read() << 8);
                tileLayers[1][temp] = value / 8000;
                tileLayers[1][temp + 1] = value - tileLayers[1][temp] * 8000;
                ++j;
            } 
            // Load objects in the background
            if (length > 2000) {
            	objectLists[0] = new int[length - 2000];
            	for (int j = (temp = 0); j < length - 2000; temp += 3) { 
            		objectLists[0][temp] = datain.read();
            		objectLists[0][temp + 1] = datain.read() << 3;
            		objectLists[0][temp + 2] = datain.read() << 3; 
            		j += 3;
            	} 
            } 
            // Load foreground tiles data 
            length = datain.read() + (datain.read() << 8); 
            tileLayers[2] = new int[2000];
            for (int j = (temp = 0); j < 1000; temp += 2) {
            	value = datain.read() + (datain.read() << 8);
            	tileLayers[2][temp] = value / 8000;
                tileLayers[2][temp + 1] = value - tileLayers[2][temp] * 8000;
                ++j;
            } 
            // Load objects in the foreground
            if (length > 2000) {             
            	objectLists[1] = new int[length - 2000];
            	for (int j = (temp = 0); j < length - 2000; temp += 3) { 
            		objectLists[1][temp] = datain.read();
            		objectLists[1][temp + 1] = datain.read() << 3;
            		objectLists[1][temp + 2] = datain.read() << 3; 
            		j += 3;
            	}
            } 
            // Load the remaining per-tile data
            length = datain.read() + (datain.read() << 8);
            // A length above 4000 overruns tiles, and the exception is caught below. Entries past
            // length are left as they were.
            for (int j = 0; j < length; ++j) {
            	tiles[j] = datain.read(); 
            } 
        } catch (Exception e) {
            // Any exception is printed and swallowed. Arrays assigned before the failure keep what
            // was read, while tile layers not yet reached keep the previous screen's data.
            System.err.println(new StringBuffer().append("ERROR in scr/").append(name).append(".dat ").append(e).toString());
        } finally {
        	try {
        		datain.close();
        	} catch (Exception e) {
        	}
        } 
        line.setLength(0);
        System.gc();   
        try {
        	Thread.sleep(10L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } 
    } 
    
    /**
     * Resolves a class by name and rethrows a ClassNotFoundException as NoClassDefFoundError, an
     * Error that catch (Exception) blocks do not intercept.
     */
    private static Class findClass(String name) {
    	try {
    		return Class.forName(name);
    	} catch (ClassNotFoundException ex) {
    		throw new NoClassDefFoundError(ex.getMessage());
    	}
    } 

}
