import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas
{
  private static int                previousScene;
  static int                        sceneIndex;
  private static int                nextScene;
  private static boolean            changedB;
  private static boolean            paused;
  private static int                frameCounter3;
  private static int                frameCount2;
  // set while the landscape warning is shown
  private static boolean            debugMode                    = false;

  private static int[]              fpsHistory;
  static int                        counter;
  private static boolean            active;
  private static int                bottomMessage                = -1;
  private static int                leftMessage                  = -1;
  static final int                  MODE;
  static int                        timer;

  // vertex scratch buffer: [vertex][0 = x, 1 = y]
  private static int[][]            gridStates;
  private static Sprite[]           sprites2;
  static Sprite[]                   sprites;
  private static int                fogColor2;


  // Fills a triangle: fully on-screen triangles go through fillTriangle,
  // all others are drawn as horizontal scanlines clipped to the screen.
  private static void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        if(Math.min(y1, Math.min(y2, y3)) > 320)
            return;
        if(Math.max(y1, Math.max(y2, y3)) < 0)
            return;
        if(Math.min(x1, Math.min(x2, x3)) > 240)
            return;
        if(Math.max(x1, Math.max(x2, x3)) < 0)
            return;

    if( (x2-x1)*(y3-y1)==(y2-y1)*(x3-x1) )
      return;
    
    if( y1>=0&&y2>=0&&y3>=0&&y1<=320&&y2<=320&&y3<=320&&x1>=0&&x2>=0&&x3>=0&&x1<=240&&x2<=240&&x3<=240 ) { 
      int below=0; int above=0;
      if(x1<0) below=1; else if(x1>=240) above=1;
      if(x2<0) below|=2; else if(x2>=240) above|=2;
      if(x3<0) below|=4; else if(x3>=240) above|=4;
      switch(below) {
        case 3: y1+=(y3-y1)*(0-x1)/(x3-x1); y2+=(y3-y2)*(0-x2)/(x3-x2); x1=x2=0; break;
        case 5: y1+=(y2-y1)*(0-x1)/(x2-x1); y3+=(y2-y3)*(0-x3)/(x2-x3); x1=x3=0; break;
        case 6: y2+=(y1-y2)*(0-x2)/(x1-x2); y3+=(y1-y3)*(0-x3)/(x1-x3); x2=x3=0; break;
        case 7: return;
      }
      switch(above) {
        case 3: y1+=(y3-y1)*(240-x1-1)/(x3-x1); y2+=(y3-y2)*(240-x2-1)/(x3-x2); x1=x2=240-1; break;
        case 5: y1+=(y2-y1)*(240-x1-1)/(x2-x1); y3+=(y2-y3)*(240-x3-1)/(x2-x3); x1=x3=240-1; break;
        case 6: y2+=(y1-y2)*(240-x2-1)/(x1-x2); y3+=(y1-y3)*(240-x3-1)/(x1-x3); x2=x3=240-1; break;
        case 7: return;
      }     
      below=0; above=0;
      if(y1<0) below=1; else if(y1>=320) above=1;
      if(y2<0) below|=2; else if(y2>=320) above|=2;
      if(y3<0) below|=4; else if(y3>=320) above|=4;
      switch(below) {
        case 3: x1+=(x3-x1)*(0-y1)/(y3-y1); x2+=(x3-x2)*(0-y2)/(y3-y2); y1=y2=0; break;
        case 5: x1+=(x2-x1)*(0-y1)/(y2-y1); x3+=(x2-x3)*(0-y3)/(y2-y3); y1=y3=0; break;
        case 6: x2+=(x1-x2)*(0-y2)/(y1-y2); x3+=(x1-x3)*(0-y3)/(y1-y3); y2=y3=0; break;
        case 7: return;
      }
      switch(above) {
        case 3: x1+=(x3-x1)*(320-y1-1)/(y3-y1); x2+=(x3-x2)*(320-y2-1)/(y3-y2); y1=y2=320-1; break;
        case 5: x1+=(x2-x1)*(320-y1-1)/(y2-y1); x3+=(x2-x3)*(320-y3-1)/(y2-y3); y1=y3=320-1; break;
        case 6: x2+=(x1-x2)*(320-y2-1)/(y1-y2); x3+=(x1-x3)*(320-y3-1)/(y1-y3); y2=y3=320-1; break;
        case 7: return;
      }     
      GameCanvas.graphics.fillTriangle(x1,y1,x2,y2,x3,y3); return;
    }

    int top=0, mid=1, bottom=2, swapped=0, maxY=GameCanvas.height, maxX=GameCanvas.width;

         gridStates[0][0] = x1;
         gridStates[0][1] = y1;
         gridStates[1][0] = x2;
         gridStates[1][1] = y2;
         gridStates[2][0] = x3;
         gridStates[2][1] = y3;

    // sort the vertices by y: top, mid, bottom
    if(gridStates[1][1]<gridStates[0][1]) {
      mid=0; top=1;
    }
    if(gridStates[2][1]<gridStates[top][1]) {
      bottom=2^(top^2); top=2;
    }
    if(gridStates[bottom][1]<gridStates[mid][1]) {
      int t=mid^bottom; bottom^=t; mid=t^bottom;
    }
    // 1 = flat top, 2 = flat bottom, 4 = general
    int shape;
    if(gridStates[top][1]==gridStates[mid][1]) {
      shape=1;
      if(gridStates[mid][0]<gridStates[top][0]) {
        int t=top^mid; mid^=t; top=t^mid;
      }
    } else if(gridStates[mid][1]==gridStates[bottom][1]) {
      shape=2;
      if(gridStates[bottom][0]<gridStates[mid][0]) {
        int t=mid^bottom; bottom^=t; mid=t^bottom;
      }
    } else
      shape=4;
    // x coordinates in 20.12 fixed point
    int topX=gridStates[top][0]<<12, topY=gridStates[top][1];
    int midX=gridStates[mid][0]<<12, midY=gridStates[mid][1];
    int botX=gridStates[bottom][0]<<12, botY=gridStates[bottom][1];
    int turnY=midY;

    if((shape&3)!=0) {
      int dLeft, dRight, left, right, startY;
      if(shape==1) {
        int dy=botY-topY;
        dLeft=(botX-topX)/dy; dRight=(botX-midX)/dy;
        if(topY<0) { int skip=0-topY; left=dLeft*skip+topX; right=dRight*skip+midX; startY=0; }
        else { left=topX; right=midX; startY=topY; }
      } else {
        int dy=botY-topY;
        dLeft=(midX-topX)/dy; dRight=(botX-topX)/dy;
        if(topY<0) { int skip=0-topY; left=dLeft*skip+topX; right=dRight*skip+topX; startY=0; }
        else { left=topX; right=topX; startY=topY; }
      }
      int endY=botY; if(botY>maxY) endY=maxY;
      for(int y=startY; y<=endY; y++) {
        int from=GameCanvas.clipX(Math.min(left, right));
        int to=GameCanvas.clipX(Math.max(left, right));
        if(from<0) from=0; if(to>maxX) to=maxX;
        if( (from<=to||to<maxX) && (to>=from||to>0) ) GameCanvas.graphics.drawLine(from,y,to,y);
        left+=dLeft; right+=dRight;
      }      
    } else if(shape==4) {
      int endY=botY; if(botY>maxY) endY=maxY;
      int dShort, dLong, shortX, longX, startY;
      if(midY<0) {
        dShort=(botX-midX)/(botY-midY); dLong=(botX-topX)/(botY-topY);
        int skip=0-topY;
        shortX=dShort*(0-midY)+midX; longX=dLong*skip+topX; startY=0;
      } else if(topY<0) {        
        dShort=(midX-topX)/(midY-topY); dLong=(botX-topX)/(botY-topY);
        int skip=0-topY;
        shortX=dShort*skip+topX; longX=dLong*skip+topX; startY=0;
      } else {
        dShort=(midX-topX)/(midY-topY); dLong=(botX-topX)/(botY-topY);
        shortX=topX; longX=topX; startY=topY;
      } 
      if(dLong<dShort) {
        int t=dShort^dLong; dLong^=t; dShort=t^dLong;
        t=shortX^longX; longX^=t; shortX=t^longX;
        t=midX^botX; botX^=t; midX=t^botX;
        t=midY^botY; botY^=t; midY=t^botY;
        swapped=1;
      }

      for(int y=startY; y<=endY; y++) {
        int from=GameCanvas.clipX(Math.min(shortX, longX));
        int to=GameCanvas.clipX(Math.max(shortX, longX));
        if(from<0) from=0; if(to>maxX) to=maxX;
        if( (from<=to||to<maxX) && (to>=from||to>0) ) GameCanvas.graphics.drawLine(from,y,to,y);
        shortX+=dShort; longX+=dLong;
        // past the middle vertex the short edge continues towards the bottom vertex
        if(y==turnY) {
          if(swapped==0) { 
            dShort=(botX-midX)/(botY-midY); shortX=midX+dShort; 
          } else { 
            dLong=(midX-botX)/(midY-botY); longX=botX+dLong; 
          }
        }
      }      
    }
  }

  private static int fogAt(int i3, int i7) {
    return blendFog(i3, i7, fogColor2);
  }

  private static int blendFog(int i3, int i7, int color) {
    int fade = i3 - i7;
    if (fade <= 10) return -1;
    if (fade >= 10) return color;
    int inv = 255, r = color >>> 8 & inv,
        rDiff = inv - r, g = color >>> 4 & inv,
        gDiff = inv - g, b = color & inv,
        bDiff = inv - b, spread = 190;
    r = r + (fade - 10) * rDiff / spread;
    g = g + (fade - 10) * gDiff / spread;
    b = b + (fade - 10) * bDiff / spread;
    if (r > inv) r = inv;
    if (g > inv) g = inv;
    if (b > inv) b = inv;

    return color & 0xFF000000 | r << 8 | g << 4 | b;
  }

  GameScreen(Object canvas, Object splash) { 
    super(canvas, splash);
    sceneIndex = 1;
    previousScene = -1;
    nextScene = -1;
    changedB = false;
    paused = true;
    frameCounter3 = 0;
    frameCount2 = 0;
    fpsHistory = new int[32];
    counter = 0;
    push(1);
  } 

  final void renderFrame() {
    GameScreen ca = this;

    try {
      if (ca.getWidth() > ca.getHeight()) {
          debugMode = true;

          SoundPlayer.stop();

          Graphics g = GameCanvas.graphics;
          Displayable l = ca;

          try {

            g.setColor(0);
            int w = l.getWidth(), h = l.getHeight();
            g.setClip(0, 0, w, h);
            g.fillRect(0, 0, w, h);
            g.setColor(16777215);
            w >>= 1;
            h >>= 1;                     
            g.drawString("The game is supported", w, h -
              30, 17);
            g.drawString("in portrait mode.", w, h - 10, 17);
            g.drawString("Please switch your phone", w, h + 10, 17);
            g.drawString("to portrait mode.", w, h + 30, 17);
            return;

          } catch (Exception ne) {
                    }
          return;
      }
      if (debugMode) {
        debugMode = false;
        ca.hideNotify();

        ca.showNotify();
      }
    } catch (Exception t) {}

        if (paused) {    
            if (sceneIndex != 47) {
                GameCanvas.reload();
            }
            paused = false;
            frameCounter3 = 0;
            frameCount2 = 0;
            onStateEvent(0);
        }

        onStateEvent(1);
     
    GameCanvas.setClipRect(0, 0, GameCanvas.width, GameCanvas.height);

    onStateEvent(2);

        if (changedB) {
            onStateEvent(3);
            changedB = false;
            paused = true;
            previousScene = sceneIndex;
            sceneIndex = nextScene;
            nextScene = -1;
        }

        Graphics g = GameCanvas.graphics;

  if (leftMessage >= 0) {
      String msg = getLabel(leftMessage);
                  
            if (msg != null) {
                sprites2[1].setFrame(0);
                sprites2[1].drawText(g, msg, 2, GameCanvas.height - 1, 36, true);
            }
            if (leftMessage == 6) {
                sprites[9].draw(g, 0, 2, GameCanvas.height - 1, 0, 0, 0);
            }
        }         

        String msg;
        if (bottomMessage >= 0 && (msg = getLabel(bottomMessage)) != null) {
                sprites2[1].setFrame(0);
                sprites2[1].drawText(g, msg, GameCanvas.width - 2, GameCanvas.height - 1, 40, true);
        }

        frameCounter3++;
        frameCount2 += GameCanvas.frameTime;
    }
}
