/*
 * Runs one dungeon: it builds a maze floor, lets the player walk it in 8-pixel steps, open chests,
 * meet random battles and use an in-game menu with status, inventory, settings and help. One
 * shared byte, state, drives everything: keyPressed sets flags or changes state, update advances
 * the current state once per tick, and paint draws whatever that state needs. startLevel sets
 * state 0, and the next update calls enterFloor, which runs generateMaze to fill wallFlags and
 * then tileMap before walking starts in state 1. Walking into tile 17 or 18 changes currentFloor
 * and returns to state 0, which builds the next floor or leaves through state 8. enter loads the
 * images and exit drops them, while Player, GameData and Ui supply the items, tables and shared
 * drawing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen driven by the byte state. The values used are: 0 floor title, 1 walking, 2 chest roll,
 * 3 short pause, 4 chest message, 5 waiting for the map, 6 battle setup, 7 battle delay, 8 leave,
 * 9 menu, 10 status, 11 inventory, 12 discard, 13 use, 14 use result, 15 settings and 16 help.
 */
public final class DungeonScreen extends GameScreen {
    /**
     * Tile sheet chosen per currentLevel in enter. drawTileMap uses each tileMap value as a frame
     * index into it, so it needs frames for values 0 through 18.
     */
    private static Image wallImage;
    /**
     * Sprite sheet of 16x24 frames. The column is animFrame (0 to 3) and the row is facing (0 to
     * 3).
     */
    private static Image roleImage;
    private Image panelImage;
    private Image frameImage;
    private Image tabImage;
    private Image selectorImage;
    private Image arrowImage;
    /**
     * Order matters: update's state 9 switch acts on menuIndex 0 to 5 in this order. Index 1 is
     * also the status header and index 2 the inventory header.
     */
    public static String[] menuItems = {"\u8fd4\u56de\u6e38\u620f", "\u72b6\u6001", "\u884c\u56ca", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
    /**
     * Indexed by GameData.rollResult[0] after a chest roll. Index 5 is the one state 2 treats as
     * gold.
     */
    public static String[] itemTypeNames = {"\u5251", "\u6750\u6599", "\u9b42", "\u9053\u5177", "\u7279\u6b8a", "\u94b1"};
    
    /**
     * Second line of the chest panel drawn in paint state 4. Every chest branch assigns it first.
     */
    private String message;
    /**
     * Description line under the inventory list. It is refreshed in states 11 and 13 and drawn
     * clipped to one line.
     */
    private String itemText;
    
    /**
     * Menu cursor. It wraps both ways between 0 and menuItems.length - 1.
     */
    private byte menuIndex;
    /**
     * Inventory tab, 0 to 3. Tab 3 shows itemLists[3] followed by itemLists[4] as one list.
     */
    private byte tabIndex;
    /**
     * Absolute row across all pages, or -1 when the current list is empty. Every key and action
     * that uses it checks for -1 first.
     */
    private byte rowIndex;
    /**
     * Row count of the current tab, cast to byte.
     */
    private byte rowCount;
    /**
     * Seven rows per page, so this is always rowIndex / 7.
     */
    private int pageIndex;
    
    /**
     * Set by keyPressed in state 9 and cleared by update, so menu actions run inside update rather
     * than in the key callback.
     */
    public boolean actionPressed = false;
    /**
     * Makes the next state 11 update recount rows, clamp rowIndex and rebuild itemText.
     */
    public boolean listDirty = false;
    
    /**
     * Tiles drawn per row and column: 240/16 + 1 = 16 and 320/16 + 1 = 21. The extra tile covers
     * the partial tile shown when the camera sits on an 8-pixel offset.
     */
    public int viewCols;
    public int viewRows;
    /**
     * Pixel offsets of the view into the map. They move in steps of 8 together with the player.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Pixel position of the top-left corner of the player's 16x16 collision box. It changes by 8
     * per walking update.
     */
    public int playerX;
    public int playerY;
    /**
     * 0 up, 1 right, 2 down, 3 left, as set in keyPressed. It selects the sprite row and the
     * direction of the chest probe.
     */
    public byte facing;
    /**
     * Walking animation column. It cycles 0 to 3 while moving and returns to 0 on each press or
     * release.
     */
    public byte animFrame;
    /**
     * Written by isTileAt. After a true result they name the chest tile that state 2 clears.
     */
    public int tileX;
    public int tileY;
    /**
     * Toggled by the right soft key only while Player.hasBarrier is set. It is cleared by
     * startLevel.
     */
    public boolean showMiniMap;
    /**
     * Held-direction flags set on press and cleared on release. update handles only the first one
     * set, in the order up, down, left, right.
     */
    public boolean movingUp;
    public boolean movingDown;
    public boolean movingLeft;
    public boolean movingRight;
    /**
     * True after leaving through an 18 tile, false after a 17 tile. enterFloor uses it to spawn
     * beside the entrance or beside the exit.
     */
    public static boolean towardsEnd;
    /**
     * False on the last floor of the level, so generateMaze places no 18 tile there.
     */
    public static boolean hasExit;
    /**
     * One byte per maze cell, with an extra column and row. Bits 0 to 3 are the left, top, right
     * and bottom walls, matching the neighbour offsets in generateMaze, and 0x80 marks a visited
     * cell. The extra column and row only supply the right and bottom boundary walls.
     */
    public byte[][] wallFlags;
    /**
     * Tile grid of mapWidth by mapHeight. After generation, 0 is floor, 1 to 15 is a wall whose
     * value is its neighbour mask, 16 a chest, 17 the entrance and 18 the exit.
     */
    public byte[][] tileMap;
    /**
     * Maze size in cells, copied from the floor table by enterFloor before generation.
     */
    public byte mazeCols = 0;
    public byte mazeRows = 0;
    /**
     * Maximum number of chests for the floor being built. enterFloor sets it to 0 on revisits.
     */
    public byte chestLimit = 0;
    /**
     * Three tiles per cell plus one closing wall line: 6 columns give 19 tiles.
     */
    public int mapWidth;
    public int mapHeight;
    /**
     * True only while generateMaze carves. Every carving loop also stops if it turns false.
     */
    public boolean generating;
    /**
     * Cell coordinates during carving, then converted in place to the tile that holds marker 17.
     */
    public int startX;
    public int startY;
    /**
     * exitX is -1 until an exit cell is chosen. Both values end as the tile coordinates of marker
     * 18.
     */
    public int exitX;
    public int exitY;
    /**
     * Indexes GameData.mazeFloors and picks the wall sheet file in enter.
     */
    public static int currentLevel;
    /**
     * Zero-based floor inside the level. Values -1 or past the last entry make state 0 move to
     * state 8.
     */
    public int currentFloor;
    /**
     * Highest floor reached in this level. Passing it sets firstVisit so the new floor gets
     * chests.
     */
    public int deepestFloor;
    /**
     * Consumed by the next enterFloor call, which then allows chests.
     */
    public boolean firstVisit;
    /**
     * Static, so it keeps its value across leaving and re-entering this screen, for example when
     * returning from a battle.
     */
    public static byte state;
    /**
     * Cleared in enter and startLevel, and set at the end of generateMaze. State 5 waits for it.
     */
    public static boolean mapReady;
    /**
     * Tick counter shared by states 3, 4 and 7. Each of them resets it on leaving.
     */
    public byte stateTimer;
    /**
     * Successful steps since the floor was entered. Only enter and enterFloor reset it.
     */
    public short moveCount;
    /**
     * Result of Player.canAddItem for the last non-gold chest.
     */
    public boolean hasSpace;
    /**
     * Mini-map geometry in pixels. Each maze cell spans cellStepX by cellStepY pixels.
     */
    public static byte wallWidth = 2;
    public static byte wallHeight = 2;
    public static byte markOffsetX = 5;
    public static byte markOffsetY = 5;
    public static byte cellStepX;
    public static byte cellStepY;
    
    static {
        // 5 + 2 gives 7 pixels per maze cell on the mini map.
        cellStepX = (byte)(markOffsetX + wallWidth);
        cellStepY = (byte)(markOffsetY + wallHeight);
    }
    
    // Carves a maze over mazeCols x mazeRows cells, then expands it into a tile grid of 3 tiles per cell.
    private void generateMaze(boolean withExit) {

        // Both grids are released before System.gc so the previous floor's arrays can be reclaimed
        // before the new ones are allocated.
        wallFlags = null;
        tileMap = null;
        System.gc();
        mapWidth = mazeCols * 3 + 1;
        mapHeight = mazeRows * 3 + 1;
        // The extra column and row let the right and bottom boundary walls come from the left and
        // top wall bits of these cells.
        wallFlags = new byte[mazeCols + 1][mazeRows + 1];
        tileMap = new byte[mapWidth][mapHeight];
        for (int x = 0; x <= mazeCols; ++x) {
            for (int y = 0; y <= mazeRows; ++y) {
                // getCellBits masks -113 to 15, so every cell starts with all four walls and
                // counts as untouched.
                wallFlags[x][y] = -113;
            }
        }
        
        // Coordinates of the neighbour being tried. They keep their last value between tries.
        int nx = 0, ny = 0;
        // cellsLeft counts cells still untouched and openCells counts carved cells. Each carve
        // moves exactly one cell from the first count to the second.
        int cellsLeft = mazeCols * mazeRows;
        int openCells = 0;
        // For example, 6x8 cells leave 47 to carve after the start, and restartThreshold is 6.
        int restartThreshold = cellsLeft / 8;
        
        generating = true;
        // -1 means no exit chosen yet. Only the first rightward try that falls outside the grid
        // records a cell.
        exitX = -1;
        
        int ox = 0, oy;
        startX = 0;
        // Carving starts in column 0 at a row from RandomUtil.roll(mazeRows).
        startY = oy = RandomUtil.roll(mazeRows);
        wallFlags[0][oy] = -114;
        markVisited(0, oy);
        // The first rotation is measured from the left side of the start cell.
        int fromBit = 1;
        --cellsLeft;
        ++openCells;
        
        do {
            // A random rotation, so each step starts from a different direction relative to
            // fromBit.
            int turn = RandomUtil.roll(4);
            // Only three rotations are tried per step before carving restarts from another open
            // cell.
            int triesLeft = 3;
            int oppositeBit = 0;
            int dirBit;
            boolean canStep;
           
            do {
                // Rotates the 4-bit direction mask. After a carve, fromBit is this cell's wall bit
                // facing the cell it came from, and turn rotates it. For example, fromBit 8 with
                // turn 2 gives 32, folded to 2. turn 0 keeps fromBit itself, which then points back
                // at an open cell and is rejected.
                dirBit = fromBit << turn;
                if (dirBit > 15) dirBit >>= 4;
                switch(dirBit) {
                    case 1:
                        oppositeBit = 4; 
                        nx = ox - 1; 
                        ny = oy; 
                        break;
                    case 2: 
                        oppositeBit = 8; 
                        nx = ox; 
                        ny = oy - 1; 
                        break;
                    case 4:
                        oppositeBit = 1; 
                        nx = ox + 1; 
                        ny = oy;
                        // The first cell whose step to the right leaves the grid becomes the exit,
                        // in cell coordinates. Only cells in the last column can do that.
                        if(!inBounds(nx, ny) && exitX < 0) {
                            exitX = ox; 
                            exitY = oy;
                            wallFlags[ox][oy] &= ~(1 << 2);
                        }
                        break;
                    case 8:
                        oppositeBit = 2; 
                        nx = ox; 
                        ny = oy + 1; 
                        break;
                }
                
                // A step is allowed only into a cell that is in bounds and still has all four
                // walls.
                canStep = inBounds(nx, ny) && !isOpenCell(nx, ny);
                --triesLeft;
                if(!canStep) { 
                    // Tries advance turn and wrap 3 back to 0.
                    if(++turn > 3) { 
                        turn = 0; 
                    } 
                }
            } while(!canStep && triesLeft > 0 && generating);
            
            // Dead end: carving continues from a randomly picked open cell, and fromBit keeps its
            // old value.
            if(!canStep) {
                boolean restartOk = true;
                
               
                do {
                    // openCells stays exact, because each carve opens exactly one untouched cell.
                    // The scan takes the open cell whose running count, in column-major order,
                    // equals pick.
                    int pick = RandomUtil.roll(openCells);
                    int seen = 0;
                    
                    for(int x = 0; x < mazeCols; ++x) { 
                        for(int y = 0; y < mazeRows; ++y) { 
                            if(isOpenCell(x, y) && seen++ == pick) { 
                                ox = x; 
                                oy = y; 
                            } 
                        } 
                    }
                    
                    // Until fewer than restartThreshold cells remain, any open cell is accepted as a
                    // restart, even a dead end. After that, only cells with an untouched neighbour are
                    // kept.
                    if(cellsLeft < restartThreshold) {
                        restartOk = false;
                        
                        // Checks the four neighbours. One untouched neighbour is enough to accept
                        // the pick.
                        for(int d = 0; d < 4; ++d) {
                            int adjX = ox; 
                            int adjY = oy;
                            
                            switch(d) { 
                                case 0: --adjX; break; 
                                case 1: ++adjX; break; 
                                case 2: --adjY; break; 
                                case 3: ++adjY; break; 
                            }
                            
                            // Neighbours must be in bounds, because getCellBits also reads the
                            // extra boundary column and row.
                            if(inBounds(adjX, adjY) && getCellBits(adjX, adjY) == 15) {
                                restartOk = true;
                            }
                        }
                    }
                } while(!restartOk && generating);
            } else {
                // Both sides of the shared wall are cleared: dirBit on this cell, oppositeBit on the
                // neighbour. fromBit becomes oppositeBit, so the next rotation starts from the wall
                // just opened.
                wallFlags[ox][oy] &= ~dirBit;
                wallFlags[nx][ny] &= ~oppositeBit;
                markVisited(ox, oy);
                markVisited(nx, ny);
                ox = nx;
                oy = ny; 
                fromBit = oppositeBit;
                --cellsLeft; 
                ++openCells;
            }
        } while(cellsLeft > 0 && generating);
        
        // Carving is over and every cell has been visited.
        generating = false;
        // Puts back the left wall of the start cell that -114 opened, so the outer boundary is
        // drawn closed.
        wallFlags[startX][startY] |= 1 << 0;
        // Converts cells to tiles. Cell (0, 2) gives tile row 6, which is over 3 and becomes 5,
        // and startX becomes 1. Row 6 is a wall line, so the scan below moves to the next floor
        // tile.
        startX *= 3;
        startY *= 3;
        if(startY > 3) --startY;
        ++startX;
        // The exit cell is in the last column. With 6 columns, cell 5 becomes tile 17, which is
        // mapWidth - 2.
        exitX *= 3;
        exitY *= 3;
        if(exitY > 3) --exitY;
        exitX += 2;
        
        // Every cell corner gets a post, and each set top or left wall bit adds two tiles beside
        // it. The bound checks keep the extra column and row from adding walls outside the grid.
        for(int cx=0; cx <=mazeCols; ++cx) {
            for(int cy=0; cy <=mazeRows; ++cy) {
                int sx, sy;
                sx = cx*3; sy = cy*3;
                // corner post
                tileMap[sx][sy] = 1;
                // wall along x
                if(cx < mazeCols && (wallFlags[cx][cy] & (1 << 1)) != 0) {
                    for(int pi=1; pi<3; ++pi) {
                        tileMap[sx+pi][sy] = 1;
                    }
                }
                // wall along y
                if(cy < mazeRows && (wallFlags[cx][cy] & (1 << 0)) != 0) {
                    for(int pi=1; pi<3; ++pi) {
                        tileMap[sx][sy+pi] = 1;
                    }
                }
            }
        }
        
        // Looks for the first floor tile in the start column. It moves down from the converted row
        // and wraps modulo mazeRows*3, and inGrid skips row 0. Offsets start at 1, so the
        // converted row itself is checked last.
        for(int offset=1; offset <= mazeRows*3; ++offset) {
            int row = (offset + startY) % (mazeRows*3);
            if(inGrid(startX, row) && tileMap[startX][row] == 0) {
                startY = row;
                break;
            }
        }
        
        // Same search for the exit column.
        for(int offset=1; offset <= mazeRows*3; ++offset) {
            int row = ( offset + exitY) % (mazeRows*3);
            if(inGrid(exitX, row) && tileMap[exitX][row] == 0) {
                exitY = row;
                break;
            }
        }
        
        // Fallbacks when a search found nothing inside the grid: the exit goes to the right floor
        // column and the start to row 1.
        if(!inGrid(exitX, exitY)) {
            exitY = 1;
            exitX = mapWidth - 2;
        }
        
        if(!inGrid(startX, startY)) {
            startY = 1;
        }
        
        // Marker tiles are not 0, so walking blocks on them. update reacts to a blocked move into
        // them.
        tileMap[startX][startY] = 17;
        if(withExit)
            tileMap[exitX][exitY] = 18;
        
        
        // Final pass in row-major order. Wall tiles are recoded to a mask of wall neighbours (bit
        // 0 left, bit 1 up, bit 2 right, bit 3 down), which picks a wall frame. A post with no
        // wall neighbour gets 0 and becomes floor. Other tiles may become chests.
        byte chestsPlaced = 0;
        
        for(int y = 0; y < mapHeight; ++y) {
            for(int x = 0; x < mapWidth; ++x) {
                int neighbors = 0;
                
                if(tileMap[x][y]>0 && tileMap[x][y]<16) {
                    if(x > 0 && (tileMap[x - 1][y] >0 && tileMap[x - 1][y] < 16)) {
                        neighbors |= 1 << 0;
                    }
                    
                    if(y > 0 && (tileMap[x][y-1]>0 && tileMap[x][y-1]<16)) {
                        neighbors |= 1 << 1;
                    }
                    
                    // Right and down neighbours are read only while x and y are below mazeCols*3
                    // and mazeRows*3. Those values are the last valid indices, since the grid is
                    // one tile larger.
                    if(x < mazeCols*3 && (tileMap[x+1][y]>0 && tileMap[x+1][y]<16)) {
                        neighbors |= 1 << 2;
                    }
                    
                    if(y < mazeRows*3 && (tileMap[x][y+1]>0 && tileMap[x][y+1]<16)) {
                        neighbors |= 1 << 3;
                    }
                    
                    tileMap[x][y] = (byte)neighbors;
                }  else {
                    // keep the entrance and exit tiles free
                    if(!((x==startX && y==startY) || ((x==startX+1) && y==startY)) &&
                        !((x==exitX && y==exitY) || ((x==exitX-1) && y==exitY))) {
                        // no obstacle may touch another one
                        if(tileMap[x-1][y-1] < 16 && tileMap[x+1][y-1] < 16 && 
                            tileMap[x-1][y+1] < 16 && tileMap[x+1][y+1] < 16 &&
                            tileMap[x-1][y] < 16 && tileMap[x][y-1] < 16 &&
                            tileMap[x+1][y] < 16 && tileMap[x][y+1] < 16 &&
                            chestsPlaced < chestLimit) {
                        
                            // ensure it leans against a wall
                                if((x%3)>0 && (y%3)>0){
                                    if((tileMap[x-1][y] > 0 && tileMap[x-1][y] < 16) || 
                                    (tileMap[x][y-1] > 0 && tileMap[x][y-1] < 16) || 
                                    (tileMap[x+1][y] > 0 && tileMap[x+1][y] < 16) || 
                                    (tileMap[x][y+1] > 0 && tileMap[x][y+1] < 16)) {
                                        // The roll must exceed the cell count minus half of
                                        // chestLimit. For example, 6x6 cells with chestLimit 8
                                        // need a roll above 32. Earlier tiles in row-major order
                                        // get the first chances, and at most chestLimit are
                                        // placed.
                                        if(RandomUtil.roll(mazeCols*mazeRows) > (mazeCols*mazeRows-(chestLimit>>1))) {
                                            // A chest is value 16, which is not 0, so it blocks
                                            // walking until state 2 clears it.
                                            tileMap[x][y] = 16;
                                            ++chestsPlaced;
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
        }

        // State 5 waits for this flag before walking.
        mapReady = true;
    }
    
    private void drawMiniMap(Graphics gfx, int px, int py) {
        // Saves the caller's translation and clip so they can be restored at the end.
        int translateX = gfx.getTranslateX();
        int translateY = gfx.getTranslateY();
        int clipX = gfx.getClipX();
        int clipY = gfx.getClipY();
        int clipW = gfx.getClipWidth();
        int clipH = gfx.getClipHeight();
        
        // Undoes the caller's translation so the map is drawn in screen coordinates, then adds a
        // 3-pixel margin.
        gfx.translate(-translateX, -translateY);
        gfx.translate(3, 3);
        for(int x=0; x <=mazeCols; ++x) {
            for(int y=0; y <=mazeRows; ++y) {
                // Each maze cell becomes a 7x7 block. Walls come from the same top and left bits
                // as the tile expansion.
                int sX = x*cellStepX;
                int sY = y*cellStepY;
                gfx.setColor(255,255,255);
                
                if(x < mazeCols && (wallFlags[x][y] & (1 << 1)) != 0) {
                    gfx.setClip(sX, sY, cellStepX, wallHeight);
                    gfx.fillRect(sX, sY, cellStepX, wallHeight);
                }
                
                if(y < mazeRows && (wallFlags[x][y] & (1 << 0)) != 0) {
                    // Left walls are drawn wallHeight pixels longer so they meet the top wall of
                    // the next cell.
                    gfx.setClip(sX, sY, wallWidth, cellStepY+wallHeight);
                    gfx.fillRect(sX, sY, wallWidth, cellStepY+wallHeight);
                }
            
            }
        }
        
        // px/3>>4 equals px/48, the maze cell. For example, px 200 gives 66 and then 4, and markX
        // is 4*7 + 2 + 1 = 31.
        int markX = (px/3>>4)*cellStepX + wallWidth+(markOffsetX>>2);
        int markY = (py/3>>4)*cellStepY + wallHeight+(markOffsetY>>2);
        gfx.setColor(255, 0, 0);
        gfx.setClip(markX, markY, 4, 4);
        gfx.fillRect(markX, markY, 4, 4);
            
        // A full-screen clip first, so the later translation and clip restore start from a known
        // clip.
        gfx.setClip(0, 0, 240, 320);
        // Translation is restored before the saved clip, because the clip was read in the caller's
        // translated coordinates.
        // The 3 added above is taken off again.
        gfx.translate(translateX - 3, translateY - 3);
        gfx.setClip(clipX, clipY, clipW, clipH);
    }
    
    private boolean inBounds(int x, int y) {
        // Maze-cell bounds. They exclude the extra boundary column and row.
        return x >= 0 && x < mazeCols && y >= 0 && y < mazeRows;
    }
    
    private boolean inGrid(int x, int y) {
        // Tile bounds. Row and column 0 are excluded and index mazeCols*3, the last one, is
        // included.
        return x > 0 && x <= (mazeCols*3) && y > 0 && y <= (mazeRows*3);
    }
    
    private byte getCellBits(int x, int y) { 
        // Drops the 0x80 visited bit and leaves the wall bits.
        return (byte)(wallFlags[x][y]&0x7f);
    } 
    
    private boolean isOpenCell(int x, int y) { 
        // Cells outside the grid are never open, so the restart scan and step tests ignore them.
        return inBounds(x, y) && getCellBits(x, y) != 15;
    } 
    
    private int markVisited(int x, int y) {
        // Sets the 0x80 visited bit. getCellBits masks it off, so wall tests are unaffected.
        return wallFlags[x][y] |= 0x80;
    }
    
    /**
     * Each value picks a tileSize-square frame from sheet, counted left to right, then down. Value
     * 6 in a 64-pixel-wide sheet with tileSize 16 is column 2, row 1. The whole sheet is drawn
     * offset under a one-tile clip so that frame lands on the tile. The sheet needs a frame for every stored
     * value, and the caller's clip is restored.
     */
    private static void drawTileMap(Graphics gfx, int camX, int camY, int cols, int rows, int tileSize, byte[][] map, Image sheet) {
        int clipX = gfx.getClipX(); 
        int clipY = gfx.getClipY(); 
        int clipW = gfx.getClipWidth();
        int clipH = gfx.getClipHeight();
        // Tiles outside the array are skipped, which leaves the caller's background there.
        int maxX=map.length, maxY=map[0].length;
        int frameCol = 0, frameRow = 0;
        // Frames per sheet row, used to split each tile value into a column and a row.
        int sheetCols=sheet.getWidth()/tileSize;
                
        // The first tile is the camera position divided by tileSize. cols by rows tiles are walked
        // from there.
        for(int y = camY/tileSize; y < camY/tileSize+rows; ++y) {
            for(int x = camX/tileSize; x < camX/tileSize+cols; ++x) {
                if(x >= 0 && y >= 0 && x < maxX && y < maxY) {
                    frameCol=map[x][y]%sheetCols;
                    frameRow=map[x][y]/sheetCols;
                    gfx.setClip(((x)*tileSize-camX), ((y)*tileSize-camY), tileSize, tileSize);
                    gfx.drawImage(sheet, ((x-frameCol)*tileSize-camX), ((y-frameRow)*tileSize-camY), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        
        // Puts back the clip saved on entry, since every tile left a one-tile clip.
        gfx.setClip(clipX, clipY, clipW, clipH);
    }
    
    public final void enter() { 
        // The sheet file depends on currentLevel, so the level must be set before this screen is
        // entered.
        wallImage = GameCanvas.loadImage("/wall"+DungeonScreen.currentLevel+".png"); 
        roleImage = GameCanvas.loadImage("/role.png");
        panelImage = GameCanvas.loadImage("/db1.png");
        frameImage = GameCanvas.loadImage("/db2.png");
        tabImage = GameCanvas.loadImage("/db3.png");
        selectorImage = GameCanvas.loadImage("/menuselector.png");
        arrowImage = GameCanvas.loadImage("/arrow.png");
        // Sizes are fixed for a 240x320 screen with 16-pixel tiles.
        this.viewCols = (240 / 16) + 1;
        this.viewRows = (320 / 16) + 1;
        this.moveCount = 0;
        // reset before generating
        mapReady = false;
    } 
    
    /**
     * Clears held directions so none stays latched if the key release reaches another screen.
     * Ui.musicDelay 1 lets update restart the music.
     */
    public final void exit() { 
        wallImage = null;
        roleImage = null;
        panelImage = null;
        frameImage = null;
        tabImage = null;
        selectorImage = null;
        arrowImage = null;
        message = null;
        itemText = null;
        
        movingUp = false;
        movingDown = false;
        movingLeft = false;
        movingRight = false;
        // Music is muted on leaving. update restarts it when Ui.musicDelay counts down.
        super.canvas.music.setMuted(true);
        Ui.musicDelay = 1;
    } 
    
    private void drawScene(Graphics gfx) {
        int px, py, vw = 240, vh = 320;
        
        // Clears to black so areas outside the map stay dark.
        gfx.setColor(0);
        gfx.fillRect(0, 0, vw, vh);
        drawTileMap(gfx, cameraX, cameraY, viewCols, viewRows, 16, this.tileMap, wallImage);
        
        px = playerX - cameraX;
        // The 24-pixel-tall sprite is drawn 8 pixels above the 16-pixel box so its base lines up
        // with the box.
        py = playerY - cameraY - 8;
        // Clip to one frame, then shift the whole sheet so frame (animFrame, facing) falls inside
        // the clip.
        gfx.setClip(px, py, 16, 24);
        gfx.drawImage(roleImage, px - (animFrame * 16), py - (facing * 24), Graphics.TOP | Graphics.LEFT);
        gfx.setClip(0, 0, vw, vh);
        if(showMiniMap) drawMiniMap(gfx, playerX, playerY);
    }
    
    public final void keyPressed(int kc) { 
        // Star and pound stay raw codes and everything else becomes a game action. The case values
        // below are compared against that result.
        kc = mapKey(kc);
        
        // Keys in states without a case here are ignored.
        switch(state) {
            default: break;
            
            // walking
            case 1: { 
                switch(kc) {
                    default: break;
                    
                    case -7:
                        // The mini map can be toggled only while Player.hasBarrier is set.
                        if(Player.hasBarrier) { 
                            showMiniMap = !showMiniMap;
                        } 
                        break;
                        
                    case -6: 
                        state = 9;
                        menuIndex = 0;
                        break;
                        
                    case 1: // up
                        movingUp = true; 
                        facing = 0;
                        animFrame = 0;
                        break; 
                        
                    case 2: // left
                        movingLeft = true; 
                        facing = 3;
                        animFrame = 0;
                        break; 
                        
                    case 5: // right
                        movingRight = true; 
                        facing = 1;
                        animFrame = 0;
                        break; 
                        
                    case 6: // down
                        movingDown = true; 
                        facing = 2;
                        animFrame = 0;
                        break; 
                        
                    case 8: // fire: open a chest in front of the player
                        switch(facing) {
                            default: break;
                            // Probes a box 8 pixels ahead in the facing direction for a chest
                            // tile. A hit leaves tileX/tileY on that tile for state 2.
                            case 0: { if(isTileAt(playerX, (playerY-8), 16)) state = 2;  break; } // up
                            case 1: { if(isTileAt((playerX+8), playerY, 16)) state = 2; break; } // right
                            case 2: { if(isTileAt(playerX, (playerY+8), 16)) state = 2; break;} // down
                            case 3: { if(isTileAt((playerX-8), playerY, 16)) state = 2; break;} // left
                        }
                        break; 
                }
                break; 
            }
            
            // Any key ends the chest message early.
            case 4: { 
                state = 1;
                break; 
            }
            
            // in-game menu
            case 9: {
                switch(kc) {
                    default: break;
                    
                    // The right soft key closes the menu and returns to walking.
                    case -7: { 
                        state = 1; 
                        break; 
                    }
                    
                    // The action is only flagged here. update runs it on the next tick.
                    case -6: case 8: { 
                        actionPressed = true; 
                        break; 
                    }
                    
                    case 1: {
                        menuIndex--;
                        if(menuIndex < 0) menuIndex = (byte)(menuItems.length-1);
                        break; 
                    }
                    
                    case 6: { 
                        menuIndex++;
                        if(menuIndex > menuItems.length-1) menuIndex = 0;
                        break; 
                    }
                }
                break; 
            }
            
            // Any key closes the status view.
            case 10: {
                state = 9;
                break;
            }
            
            // inventory
            case 11: { 
                switch(kc) {
                    default: break;
                    
                    case -7: { 
                        state = 9; 
                        break; 
                    }
                    
                    case 1: {
                        // With rowIndex -1 the list is empty, so the cursor stays put. listDirty
                        // is still set.
                        if(rowIndex > -1) {
                            --rowIndex;
                            if(rowIndex < 0) rowIndex = (byte)(rowCount-1);
                        }
                        listDirty = true;
                        break; 
                    }
                    
                    // Tabs wrap 0 to 3, and the cursor returns to the first row of the new tab.
                    case 2: { 
                        tabIndex--;
                        if(tabIndex < 0) tabIndex = 3;
                        rowIndex = 0;
                        listDirty = true;
                        break; 
                    }
                    
                    case 5: { 
                        tabIndex++;
                        if(tabIndex > 3) tabIndex = 0;
                        rowIndex = 0;
                        listDirty = true;
                        break; 
                    }
                    
                    case 6: { 
                        if(rowIndex > -1) {
                            ++rowIndex;
                            if(rowIndex > rowCount-1) rowIndex = 0;
                        }
                        listDirty = true;
                        break; 
                    }
                    
                    // Use works only on tab 3 with a row selected.
                    case Canvas.KEY_POUND: {
                        if(tabIndex == 3 && rowIndex > -1) {
                            state = 13;
                        }
                        break;
                    }
                    
                    // Discard works on any tab that has a selected row.
                    case Canvas.KEY_STAR: {
                        if(rowIndex > -1) {
                            state = 12;
                        }
                        break;
                    }
                }
                break; 
            }
            
            // Any key closes the use result and returns to the list.
            case 14: {
                state = 11;
                break;
            }
            
            // settings
            case 15: {
                try {
                    // handleKey returns true when settings are left. Mute then follows the new
                    // setting, and the dungeon's track 2 restarts.
                    if(super.canvas.settingsMenu.handleKey(kc)) {
                        state = 9; 
                        super.canvas.music.setMuted(VolumeMenu.isSilent());
                        super.canvas.music.play(2, -1);
                    }
                } catch(Exception exc) {
                    exc.printStackTrace();
                }
                break;
            }
            
            case 16: {
                // The help screen takes keys itself. update polls its finished flag.
                super.canvas.helpScreen.keyPressed(kc);
                break;
            }
        }
    } 
    
    public final void keyReleased(int kc) { 
        // Release uses gameAction directly. Each release clears only its own direction and shows
        // the standing frame.
        switch(gameAction(kc)) {
            default: break;
            
            case 1: // up
                movingUp = false;
                animFrame = 0;
                break; 
            case 2: // left
                movingLeft = false;
                animFrame = 0;
                break; 
            case 5: // right
                movingRight = false;
                animFrame = 0;
                break;
            case 6: // down
                movingDown = false;
                animFrame = 0;
                break; 
        }
        
    } 
    
    /**
     * Runs once per tick. Each case either advances its state or waits, and the paint switch draws
     * the matching view.
     */
    public final void update() {
        // A positive Ui.musicDelay counts down once per update. At zero, the mute setting is re-read
        // and track 2 starts.
        if(Ui.musicDelay>0) {
            --Ui.musicDelay; 
            if(Ui.musicDelay==0) {
                super.canvas.music.setMuted(VolumeMenu.isSilent());
                super.canvas.music.play(2, -1);
            }
        }
        
        // Starts at the current position, so the marker check below tests the current box when no
        // direction is held.
        int nextX = playerX, nextY = playerY;
        
        switch(state) {
            default: break;
            
            // enter the current floor
            case 0: {
                // A currentFloor outside the table ends the dungeon through state 8. That happens
                // at -1 after walking back from the first floor, or past the last floor. The last
                // floor gets no 18 marker.
                if(currentFloor > -1 && currentFloor < GameData.mazeFloors[currentLevel].length) {
                    state = 5;
                    // The last floor has no exit marker, so walking back through 17 is the only
                    // way off it.
                    hasExit = currentFloor != GameData.mazeFloors[currentLevel].length-1;
                    // enterFloor builds the map inside this call and ends by setting state 1
                    // itself.
                    enterFloor(GameData.mazeFloors[currentLevel][currentFloor].columns, GameData.mazeFloors[currentLevel][currentFloor].rows, GameData.mazeFloors[currentLevel][currentFloor].chestCount);
                    return;
                }
                state = 8;
                return;
            }
            
            // walking
            case 1: {
                // random battle once enough steps were taken
                if(this.moveCount > 24 && RandomUtil.roll(100) < 50) {
                    // Movement and the marker checks below still run this tick. A marker hit
                    // replaces state 6 with state 0.
                    state = 6;
                } 
                
                // Only one direction moves per tick. Up wins over down, down over left, and left
                // over right.
                if(movingUp) {
                    ++animFrame; 
                    if(animFrame > 3) animFrame = 0;
                    // All four tiles under the new 16x16 box must be 0. For example, x 32 and y 40
                    // check column 2, rows 2 and 3. Walls, chests and markers all block.
                    nextY = playerY - 8;
                    
                    if(tileMap[nextX/16][nextY/16] == 0 && tileMap[nextX/16][((nextY+16)-1)/16] == 0 &&
                        tileMap[((nextX+16)-1)/16][nextY/16] == 0 && tileMap[((nextX + 16) - 1)/16][((nextY+16)-1)/16] == 0) {
                        moveCount++; 
                        playerY = nextY;
                        // The camera follows in 8-pixel steps while the player is above
                        // mid-screen, and never goes below 0.
                        if((playerY - cameraY) < 160 && (cameraY - 8) >= 0) cameraY -= 8;
                    }
                } else {
                    if(movingDown) {
                        ++animFrame; 
                        if(animFrame > 3) animFrame = 0;
                        nextY = playerY + 8;
                        
                        if(tileMap[nextX/16][nextY/16] == 0 && tileMap[nextX/16][((nextY+16)-1)/16] == 0 &&
                            tileMap[((nextX+16)-1)/16][nextY/16] == 0 && tileMap[((nextX+16)-1)/16][((nextY+16)-1)/16] == 0) {
                            moveCount++; 
                            playerY = nextY;
                            // The limit is (mapHeight - viewRows + 1)*16. A 19-tile-high map gives
                            // -16, so it never scrolls vertically.
                            if((playerY - cameraY) > 160 && (cameraY+8) <= (mapHeight-viewRows+1)*16) cameraY += 8; 
                        }
                    } else {
                        if(movingLeft) {
                            ++animFrame; 
                            if(animFrame > 3) animFrame = 0;
                            nextX = playerX - 8;
                        
                            if(tileMap[nextX/16][nextY/16] == 0 && tileMap[nextX/16][((nextY+16)-1)/16] == 0 &&
                                tileMap[((nextX+16)-1)/16][nextY/16] == 0 && tileMap[((nextX+16)-1)/16][((nextY+16)-1)/16] == 0) {
                                moveCount++; 
                                playerX = nextX;
                                // Scrolls left while the player is left of mid-screen, never past
                                // 0.
                                if((playerX-cameraX) < 120  && (cameraX-8) >= 0) cameraX -= 8;
                            }
                        } else {
                            if(movingRight) {
                                ++animFrame; 
                                if(animFrame > 3) animFrame = 0;
                                nextX = playerX + 8;
                            
                                if(tileMap[nextX/16][nextY/16] == 0 && tileMap[nextX/16][((nextY+16)-1)/16] == 0 &&
                                    tileMap[((nextX+16)-1)/16][nextY/16] == 0 && tileMap[((nextX+16)-1)/16][((nextY+16)-1)/16] == 0) {
                                    moveCount++; 
                                    playerX = nextX;
                                    if((playerX-cameraX) > 120) {
                                        // With mapWidth 19 and viewCols 16 the limit is 64. At
                                        // cameraX 64 the view ends exactly at pixel 304, the right
                                        // edge of the map.
                                        if((cameraX+8) <= ((mapWidth-viewCols+1)*16)) cameraX += 8;
                                    }
                                }
                            }
                        }
                    } 
                } // end translations
                
                // Uses nextX/nextY, the attempted position, even when the move was refused. The markers
                // are solid, so they trigger when the player walks into them: 17 goes back a
                // floor, 18 forward.
                if(tileMap[nextX/16][nextY/16] == 17 || tileMap[nextX/16][((nextY+16)-1)/16] == 17 ||
                    tileMap[((nextX+16)-1)/16][nextY/16] == 17 || tileMap[((nextX+16)-1)/16][((nextY+16)-1)/16] == 17) { 
                    // Going back means arriving at the previous floor's exit marker.
                    towardsEnd = false;
                    currentFloor--; 
                    state = 0;
                } else {
                    if(tileMap[nextX/16][nextY/16] == 18 || tileMap[nextX/16][((nextY+16)-1)/16] == 18 ||
                        tileMap[((nextX+16)-1)/16][nextY/16] == 18 || tileMap[((nextX+16)-1)/16][((nextY+16)-1)/16] == 18) { 
                        towardsEnd = true;
                        currentFloor++;

                        // Only a floor deeper than any reached before is a first visit, so only it
                        // gets chests.
                        if(deepestFloor < currentFloor) {
                            deepestFloor = currentFloor;
                            firstVisit = true;
                        }

                        state = 0;
                    }
                }
                break;
            }
            
            // open a chest
            case 2: {
                // State 3 pauses before the message is shown in state 4.
                state = 3;
                stateTimer = 0;
                // Fills GameData.rollResult. Index 0 is the type index into itemTypeNames, and
                // index 1 is an item id or a gold amount.
                GameData.rollChest(currentLevel, currentFloor);
                Ui.sb.delete(0, Ui.sb.length());
                // The first panel line is built in the shared Ui.sb, which paint reads in state 4.
                Ui.sb.append("\u83b7\u5f97").append(itemTypeNames[GameData.rollResult[0]]).append(":");
                // Kept when there is no room. Gold and successful adds overwrite it.
                message = "\u884c\u56ca\u5df2\u6ee1\uff0c\u4e22\u5f03\uff01";
                if(GameData.rollResult[0] != 5) { // not gold
                    hasSpace = Player.canAddItem();
                    if(hasSpace) {
                        GameData.player.addItem(GameData.rollResult[0], GameData.rollResult[1]);
                        // Types 0, 1 and 3 append a name. Other types add the item with no name
                        // appended.
                        switch(GameData.rollResult[0]) {
                            default: break;
                            case 0: Ui.sb.append("\u672a\u77e5"); break;
                            case 1: Ui.sb.append(GameData.materialDefs[GameData.rollResult[1]].name); break;
                            case 3: Ui.sb.append(GameData.itemDefs[GameData.rollResult[1]].name); break;
                        }
                        
                        message = "\u653e\u5165\u884c\u56ca\u3002";
                    }
                }
                else {
                    if(GameData.rollResult[0] == 5) { // if gold
                        // Gold is added to Player.gold without checking bag space.
                        Player.gold += GameData.rollResult[1]; 
                        Ui.sb.append(GameData.rollResult[1]).append("\u4e24");
                        message = "";
                    }
                }
                // tileX and tileY were left by isTileAt on the tile that matched 16 when fire was
                // pressed.
                tileMap[tileX][tileY] = 0;
                return;
            }
            
            case 3: {
                this.stateTimer++;
                // Leaves on the third tick. paint has no case for state 3, so nothing new is drawn
                // during the pause.
                if(stateTimer > 2) {
                    state = 4;
                    stateTimer = 0;
                    return;
                }
                break; 
            }
            
            // show the chest message
            case 4: {
                ++stateTimer;
                // The message stays for 21 ticks unless a key ends it sooner.
                if(stateTimer > 20) {
                    state = 1;
                    stateTimer = 0;
                    return;
                }
                break;
            }
            
            case 5: {
                // Passes to walking once generateMaze has set mapReady.
                if(mapReady) {
                    state = 1;
                    return;
                }
                break;
            }
            
            // start a battle
            case 6: {
                state = 7;
                stateTimer = 0; 
                // Three enemies go to the battle screen. The middle one is the floor's first
                // listed enemy, and the outer two are rolled for this floor.
                super.canvas.battleScreen.setup(
                    GameData.prevIndex(GameData.rollEnemy(currentLevel, currentFloor)), 
                    GameData.prevIndex(GameData.mazeFloors[currentLevel][currentFloor].enemies[0]),
                    GameData.prevIndex(GameData.rollEnemy(currentLevel, currentFloor)),
                    currentLevel, 
                    true, -1);
                return;
            }
                
            case 7: {
                this.stateTimer++;
                // Switches on the second tick. state is set to 1 first, so walking resumes when
                // this screen is shown again.
                if(stateTimer>1) {
                    state = 1;
                    super.canvas.setScreen(super.canvas.battleScreen);
                    stateTimer = 0;
                    return;
                }
                break;
            }
            
            // all floors passed
            case 8: {
                // Reached when currentFloor leaves the floor table, in either direction.
                super.canvas.setScreen(super.canvas.mapSelectScreen);
                return;
            }
            
            case 9: {
                if(actionPressed) {
                    actionPressed = false;
                    switch(menuIndex) {
                        default: break;
                        
                        // return to game
                        case 0: { 
                            state = 1; 
                            break; 
                        }
                        
                        // status screen
                        case 1: { 
                            // Stats are recalculated before the status view reads them.
                            Player.recalcStats();
                            state = 10;
                            break; 
                        }
                        
                        // inventory
                        case 2: {
                            // The inventory always opens on tab 3 at row 0. listDirty fills
                            // rowCount and itemText next tick.
                            state = 11;
                            tabIndex = 3;
                            rowIndex = 0;
                            this.itemText = "";
                            listDirty = true;
                            break;
                        }
                        
                        // settings
                        case 3: { 
                            state = 15; 
                            break;
                        }
                        
                        // help
                        case 4: { 
                            // A new help screen is created each time. State 16 releases it and
                            // clears the reference when it finishes.
                            super.canvas.helpScreen = new LoadingScreen(super.canvas, true);
                            state = 16;
                            break; 
                        }
                        
                        // return to main menu
                        case 5: { 
                            // Leaves the dungeon at once. The state stays 9 until the next
                            // startLevel.
                            super.canvas.setScreen(super.canvas.mainMenuScreen);
                            break; 
                        }
                    }
                    return;
                }
                break;
            }
            
            // inventory
            case 11: {
                // Recomputed every tick. When rowIndex is -1, Java's truncating division gives
                // page 0.
                pageIndex = rowIndex / 7;
                
                if(listDirty) {
                    listDirty = false;
                    rowCount = 0;
                    if(tabIndex == 3)
                        rowCount = (byte)(Player.itemLists[3].size()+Player.itemLists[4].size());
                    else
                        rowCount = (byte)(Player.itemLists[tabIndex].size());

                    // An empty list sets rowIndex to -1. Otherwise a row past the end is pulled
                    // back to the last row.
                    if(rowCount <= 0) rowIndex = -1;
                    else { if(rowIndex >= rowCount) rowIndex = (byte)(rowCount-1); }
                    
                    this.itemText = "";
                    
                    if(rowIndex > -1) {
                        int entry = 0;
                        
                        switch(tabIndex) {
                            default: break;
                            
                            case 0: { 
                                entry = ((Integer)Player.itemLists[tabIndex].elementAt(rowIndex)).intValue();
                                
                                // Odd values are identified and index swordDefs by value>>1, so 7
                                // gives entry 3. Even values show as unidentified.
                                if((entry%2) != 0) {
                                    this.itemText = GameData.swordDefs[entry>>1].description;
                                    break;
                                }
                                this.itemText = "未知";
                                break; 
                            }
                            
                            case 1: { 
                                entry = ((Integer)Player.itemLists[tabIndex].elementAt(rowIndex)).intValue();
                                this.itemText = GameData.materialDefs[entry].description;
                                break; 
                            }
                            
                            case 2: { 
                                entry = ((Integer)Player.itemLists[tabIndex].elementAt(rowIndex)).intValue();
                                this.itemText = GameData.soulDefs[entry].description;
                                break; 
                            }
                            
                            case 3: { 
                                // Tab 3 rows cover itemLists[3] first, then itemLists[4]. With
                                // sizes 2 and 3, row 3 is itemLists[4] index 1.
                                if(rowIndex < Player.itemLists[3].size()) 
                                    entry = ((Integer)Player.itemLists[3].elementAt(rowIndex)).intValue();
                                else entry = ((Integer)Player.itemLists[4].elementAt(rowIndex-Player.itemLists[3].size())).intValue();
                                this.itemText = GameData.itemDefs[entry].description;
                                break; 
                            }
                        }
                        // Returns once the description is built. The clean-list path falls through
                        // to the break instead.
                        return;
                    }
                }
                
                break;
            }
            
            // discard item
            case 12: {
                state = 11;
                listDirty = true;
                // Tab 3 rows map to list 3 or list 4 as in state 11.
                if(tabIndex == 3) {
                    if(rowIndex < Player.itemLists[3].size()) 
                        Player.removeItem(tabIndex, rowIndex);
                    else Player.removeItem((byte)4, (byte)(rowIndex - Player.itemLists[3].size()));
                } else {
                    Player.removeItem(tabIndex, rowIndex);
                }
                
                // Recount and clamp after removal. Removing row 4 of 5 rows moves the cursor to
                // row 3.
                if(tabIndex == 3)
                    rowCount = (byte)(Player.itemLists[3].size()+Player.itemLists[4].size());
                else
                    rowCount = (byte)(Player.itemLists[tabIndex].size());
                
                if(rowCount <= 0) rowIndex = -1;
                else { if(rowIndex >= rowCount) rowIndex = (byte)(rowCount-1); }
                
                pageIndex = rowIndex / 7;
                // Removing an item can change derived stats.
                Player.recalcStats();
                return;
            }
            
            // use item
            case 13: {
                // State 14 keeps the result text on screen until a key returns to the list.
                state = 14;
                listDirty = true;
                
                // Rows from itemLists[3] heal by the item's power, capped at maxHp, and are
                // consumed. tabIndex is 3 here, since use only starts on that tab.
                if(rowIndex < Player.itemLists[3].size()) {
                    short healAm = GameData.itemDefs[((Integer)Player.itemLists[3].elementAt(rowIndex)).intValue()].power;
                    Player.hp += healAm;
                    if(Player.hp > Player.maxHp) Player.hp = Player.maxHp;
                    Player.removeItem(tabIndex, rowIndex);
                    Ui.sb.delete(0, Ui.sb.length());
                    Ui.sb.append("回复体力").append(healAm).append("点");
                    itemText = Ui.sb.toString();
                }
                else {
                    // Rows from itemLists[4] with type 0 are consumed and leave for map select.
                    // Other types are kept and only get a message.
                    byte type = GameData.itemDefs[((Integer)Player.itemLists[4].elementAt(rowIndex-Player.itemLists[3].size())).intValue()].type;
                    if(type == 0) {
                        Player.removeItem((byte)4, (byte)(rowIndex - Player.itemLists[3].size()));
                        super.canvas.setScreen(super.canvas.mapSelectScreen);
                    } else {
                        itemText = "装备用物品";
                    }
                }
                
                if(tabIndex == 3)
                    rowCount = (byte)(Player.itemLists[3].size()+Player.itemLists[4].size());
                else
                    rowCount = (byte)(Player.itemLists[tabIndex].size());
                
                // Same clamp as state 12, so rowIndex stays inside the shortened list.
                if(rowCount <= 0) rowIndex = -1;
                else { if(rowIndex >= rowCount) rowIndex = (byte)(rowCount-1); }
                
                pageIndex = rowIndex / 7;
                
                return;
            }
            
            case 16: {
                // Polls the help screen each tick and frees it when it reports finished.
                if(super.canvas.helpScreen.finished) {
                    super.canvas.helpScreen.release();
                    super.canvas.helpScreen = null;
                    state = 9;
                }
                break;
            }
        }
    }
    
    private void enterFloor(byte columns, byte rows, byte chests) {
        // Held directions are cleared so a key still held does not carry movement onto the new
        // floor.
        movingUp = false;
        movingDown = false;
        movingLeft = false;
        movingRight = false;
        // Camera starts at the origin before the spawn point re-centres it below.
        cameraX = cameraY = 0;
        mazeCols = columns;
        mazeRows = rows;
        
        // Only the first arrival on a floor places chests; later visits use chestLimit 0.
        if(firstVisit) {
            firstVisit = false;
            chestLimit = chests;
        } else {
            chestLimit = 0;
        }
        
        moveCount = 0;
        // Builds the map within this call, so playerX/Y can read the marker positions right after.
        generateMaze(hasExit);
        animFrame = 0;
        
        // Spawns one tile right of the entrance facing right, or one tile left of the exit facing
        // left. <<4 converts tiles to pixels, so startX 1 gives pixel 32.
        if(towardsEnd) {
            playerX = ((startX+1)<<4); playerY = (startY<<4); facing = 1;
        } else { 
            playerX = ((exitX-1)<<4); playerY = (exitY<<4); facing = 3;
        }
        
        // Centres the camera on the player and clamps it to the map's right edge when the map is
        // wider than the screen. With mapWidth 19 and playerX 272, 152 is clamped to 64.
        if(playerX > 120) {
            cameraX = playerX-120;
            if(cameraX > ((mapWidth*16)-240) && (mapWidth*16)-240 > 0) cameraX = (mapWidth*16)-240;
        }
        
        // Same clamp vertically, against 320 pixels of screen height.
        if(playerY > 160) {
            cameraY = playerY-160;
            if(cameraY > ((mapHeight*16)-320) && (mapHeight*16)-320 > 0) cameraY = (mapHeight*16)-320;
        }
        
        state = 1;
    }
    
    public final void startLevel(int level) {
        // Restarts at floor 0 with a first visit, so the first floor gets chests. Setting state 0
        // makes the next update build it.
        currentLevel = level; 
        currentFloor = 0;
        deepestFloor = 0;
        firstVisit = true;
        towardsEnd = true;
        hasExit = true;
        showMiniMap = false;
        mapReady = false;
        state = 0;
    }
    
    /**
     * Draws only the view for the current state. Unlisted states paint nothing.
     */
    public final void paint(Graphics gfx) { 
        switch(state) {
            default: break;
            
            case 0: {
                gfx.setColor(0);
                gfx.fillRect(0, 0, 240, 320);
                gfx.setColor(0xffffff);
                
                // At floor -1 the screen is left black. Otherwise the level name and floor number
                // are shown, with currentFloor + 1 so floors count from 1.
                if(currentFloor > -1) {
                    gfx.drawString(MapSelectScreen.mazeNames[currentLevel]+" "+(currentFloor+1)+"层", 
                    240/2, 320/2, Graphics.TOP | Graphics.HCENTER);
                }
                
                break;
            }
            
            case 1: {
                drawScene(gfx);
                break;
            }
            
            case 4: {
                int vw = 240;
       
                drawScene(gfx);
                // Chest result panel over the scene: Ui.sb is the line built in state 2 and
                // message is drawn below it.
                Ui.drawPanel(gfx, 10, 142, 220, 36, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                gfx.setColor(0xffffff);
                gfx.drawString(Ui.sb.toString(), vw/2, 142, Graphics.TOP | Graphics.HCENTER);
                gfx.drawString(message, vw/2, 160, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            
            case 5: {
                gfx.setColor(0);
                gfx.fillRect(0, 0, 240, 320);
                gfx.setColor(0xffffff);
                gfx.drawString("\u7b49\u5f85", 240/2, 320/2, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            
            // Battle transition states draw only Ui's overlay.
            case 6: 
            case 7: {
                Ui.drawOverlay(gfx);
                break;
            }
            
            case 9: {
                drawScene(gfx);
                Ui.drawList(gfx, selectorImage, frameImage, menuItems, menuIndex);
                break;
            }
            
            case 10: {
                drawScene(gfx);
                Ui.drawHeader(gfx, frameImage, menuItems[1]);
                Ui.drawStatus(gfx, panelImage, frameImage);
                break;
            }
            
            // The use result in state 14 reuses the inventory view with the new itemText.
            case 11:
            case 14: { 
                drawInventory(gfx);
                break; 
            }
            
            case 15: {
                VolumeMenu.drawVolumeScreen(gfx, frameImage);
                break;
            }
            
            case 16: {
                super.canvas.helpScreen.paint(gfx);
                break;
            }
        }
    } 
    
    /**
     * Tests the four tiles under a 16x16 box at (x, y). tileX and tileY are written before each
     * test, so after a true result they name the matching tile; after false they hold the last
     * corner.
     */
    private boolean isTileAt(int x, int y, int value) {
        // Corners are tested in the order top-left, bottom-left, top-right, bottom-right. (x + 16
        // - 1)/16 is the tile under the box's far edge.
        tileX = x/16;
        tileY = y/16;
        if(tileMap[tileX][tileY] == value) return true;
        tileX = x/16;
        tileY = ((y+16)-1)/16;
        if(tileMap[tileX][tileY] == value) return true;
        tileX = ((x+16)-1)/16;
        tileY = y/16;
        if(tileMap[tileX][tileY] == value) return true;
        tileX = ((x+16)-1)/16;
        tileY = ((y+16)-1)/16;
        return tileMap[tileX][tileY] == value;
    }
    
    private void drawInventory(Graphics gfx) {
        Ui.sb.delete(0, Ui.sb.length());
        Ui.sb.append(menuItems[2]).append("     ");
        Ui.drawHeader(gfx, frameImage, Ui.sb.toString());
        Ui.sb.delete(0, Ui.sb.length());
        // Total of all five item lists against the capacity of the current bag level.
        Ui.sb.append(Player.itemLists[0].size()+Player.itemLists[1].size()+
            Player.itemLists[2].size()+Player.itemLists[3].size()+
            Player.itemLists[4].size()).append(" / ").append(GameData.bagDefs[Player.bagLevel].capacity);
        gfx.drawString(Ui.sb.toString(), 91, 5, Graphics.TOP | Graphics.LEFT);
        
        // Four tabs spaced 60 pixels apart. The selected one is drawn with frameImage and the
        // others with tabImage.
        for(int i = 0; i < 4; ++i) {
            if(i==tabIndex) Ui.drawLabeledPanel(gfx, 11+60*i, 40, 39, 7, frameImage, Ui.borderCellSize, Ui.frameColours[1], Ui.tabLabels[i]);
            else Ui.drawLabeledPanel(gfx, 11+60*i, 40, 39, 7, tabImage, Ui.borderCellSize, Ui.frameColours[2], Ui.tabLabels[i]);
        }
        
        Ui.drawPanel(gfx, 11, 69, 218, 144, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
        Ui.drawPanel(gfx, 10, 233, 220, 78, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
        gfx.setColor(0xffffff);
        
        switch(tabIndex) {
            default: break;

            case 0: {
                // Seven rows from pageIndex*7, stopping at rowCount. Row i is drawn at y = 27 +
                // 18*(3 + i), so 81 for i = 0 and 189 for i = 6.
                for(int i = 0; i < 7; ++i) {
                    if(i+(pageIndex*7) >= rowCount) break;
                    String name;
                    int entry = ((Integer)Player.itemLists[tabIndex].elementAt(i+(pageIndex*7))).intValue();
                    short price;
                    
                    // Odd values index swordDefs by value>>1. Even values show as unidentified
                    // with price 0.
                    if((entry%2) != 0) { name = GameData.swordDefs[entry>>1].name; price = GameData.swordDefs[entry>>1].sellPrice; }
                    else { name = "未鉴定？剑"; price = 0; }
                    
                    gfx.drawString(name, 50, 27+(18*(3+i)), Graphics.TOP | Graphics.LEFT);
                    Ui.sb.delete(0, Ui.sb.length());
                    Ui.sb.append(price);
                    gfx.drawString(Ui.sb.toString(), 230, 27+(18*(3+i)), Graphics.TOP | Graphics.RIGHT);
                }       
                
                break;
            }

            case 1: {
                for(int i = 0; i < 7; ++i) {
                    if(i+(pageIndex*7) >= rowCount) break;
                    gfx.drawString(GameData.materialDefs[((Integer)Player.itemLists[tabIndex].elementAt(i+(pageIndex*7))).intValue()].name, 50, 27+(18*(3+i)), Graphics.TOP | Graphics.LEFT);
                    Ui.sb.delete(0, Ui.sb.length());
                    Ui.sb.append(GameData.materialDefs[((Integer)Player.itemLists[tabIndex].elementAt(i+(pageIndex*7))).intValue()].sellPrice);
                    gfx.drawString(Ui.sb.toString(), 230, 27+(18*(3+i)), Graphics.TOP | Graphics.RIGHT);
                }
                
                break;
            }

            case 2: {
                for(int i = 0; i < 7; ++i) {
                    if(i+(pageIndex*7) >= rowCount) break;
                    gfx.drawString(GameData.soulDefs[((Integer)Player.itemLists[tabIndex].elementAt(i+(pageIndex*7))).intValue()].name, 50, 27+(18*(3+i)), Graphics.TOP | Graphics.LEFT);
                    Ui.sb.delete(0, Ui.sb.length());
                    Ui.sb.append(GameData.soulDefs[((Integer)Player.itemLists[tabIndex].elementAt(i+(pageIndex*7))).intValue()].sellPrice);
                    gfx.drawString(Ui.sb.toString(), 230, 27+(18*(3+i)), Graphics.TOP | Graphics.RIGHT);
                }
                
                break;
            }

            case 3: {
                int row;
                for(int i = 0; i < 7; ++i) {
                    // row is converted into an index into list 3 or list 4, as in state 11.
                    if((row = i + (pageIndex*7)) >= rowCount) break;
                    String name;
                    short price;
                    
                    if(row < Player.itemLists[3].size()) {
                        name = GameData.itemDefs[((Integer)Player.itemLists[3].elementAt(row)).intValue()].name;
                        price = GameData.itemDefs[((Integer)Player.itemLists[3].elementAt(row)).intValue()].sellPrice;
                    }
                    else {
                        row -= Player.itemLists[3].size();
                        name = GameData.itemDefs[((Integer)Player.itemLists[4].elementAt(row)).intValue()].name;
                        price = GameData.itemDefs[((Integer)Player.itemLists[4].elementAt(row)).intValue()].sellPrice;
                    }
                    
                    gfx.drawString(name, 50, 27+(18*(3+i)), Graphics.TOP | Graphics.LEFT);
                    Ui.sb.delete(0, Ui.sb.length());
                    Ui.sb.append(price);
                    gfx.drawString(Ui.sb.toString(), 230, 27+(18*(3+i)), Graphics.TOP | Graphics.RIGHT);
                    // Drawn inside the loop, so the use hint appears only on tab 3 when at least
                    // one row exists.
                    gfx.drawString("#使用", 120, 294, Graphics.TOP | Graphics.HCENTER);
                }
                
                break;
            }
        } // end switch
        
        // rowIndex % 7 places the selector on the current page, since pageIndex is rowIndex / 7.
        if(rowIndex > -1) gfx.drawImage(selectorImage, 20, 27+(18*(3+(rowIndex%7))), Graphics.TOP | Graphics.LEFT);
        gfx.drawString("*丢弃", 10, 294, Graphics.TOP | Graphics.LEFT);
        gfx.drawString("返回", 230, 294, Graphics.TOP | Graphics.RIGHT);
        // Clips the description to its box so long text does not spill.
        gfx.setClip(5, 258, 230, 21);
        gfx.drawString(itemText, 5, 258, Graphics.TOP | Graphics.LEFT);
        Ui.drawScrollbar(gfx, arrowImage, rowCount, pageIndex, 3);
    }
    
    /**
     * * and # pass through unchanged because the inventory compares them as raw key codes. All
     * other keys go through gameAction.
     */
    private int mapKey(int kc) { 
        switch(kc) { 
            default: break; 
            case Canvas.KEY_STAR: 
            case Canvas.KEY_POUND: 
                return kc;    
        }
        // gameAction decides the value for every other key code.
        return gameAction(kc); 
    }
    
    public final boolean paintOverlay(Graphics gfx) {
        // Draws Ui's shared overlay and reports true to the caller.
        Ui.drawOverlay(gfx);
        return true;
    }
}
