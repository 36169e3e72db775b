/*
 * Shared helpers for a MIDP game: loading images and string tables from resources, splitting,
 * replacing, wrapping and unescaping strings, random numbers, integer geometry tests and screen
 * drawing sized from Config. Most helpers are static. The drawing and geometry methods are
 * instance methods, and the constructor publishes the newest object in instance so other code can
 * reach them. The random generator is created on the first randomInt call unless initRandom ran
 * earlier. Drawing methods leave the colour they set on the Graphics, and setClipToScreen and
 * fillScreen also leave the clip at the full screen plus bar.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameUtil
{
    /**
     * Overwritten by every constructor call, so it holds the most recently built object.
     */
    public static GameUtil instance;
    /**
     * Stays null until initRandom runs, either directly or from randomInt.
     */
    private static Random random;

    public GameUtil() {
        instance = this;
    }
    
    /**
     * Any exception from createImage, such as a missing resource, yields a blank 1x1 image, so
     * callers get an image instead of an exception.
     */
    public static Image loadImage(String imagePath) {
        Image img;
        try {
            img = Image.createImage(imagePath);
        } catch (Exception e) {
            img = Image.createImage(1, 1);
        }
        return img;
    }
    
    public static void log(String msg) {
        System.out.println(msg);
    }
    
    /**
     * The resource is resolved relative to obj's class and read as a 4-byte count followed by that
     * many readUTF strings. Errors are swallowed. A failure before the array is made returns null.
     * A failure partway through returns the array with null entries after the last string read.
     */
    public static String[] readStringTable(String filePath, Object obj) {
        String[] res = null;
        InputStream inStream = null;
        DataInputStream dataStream = null;
        try {
            inStream = obj.getClass().getResourceAsStream(filePath);
            dataStream = new DataInputStream(inStream);
            
            int count = dataStream.readInt();
            res = new String[count];
            
            for (int i = 0; i < count; ++i)
                res[i] = dataStream.readUTF();
        }
        catch (Exception e) {
        }
        
        // Each stream is closed in its own try, so a failure closing one does not skip the other.
        try {
            if (dataStream != null)
                dataStream.close();
        }
        catch (Exception e) {
        }
        
        try {
            if (inStream != null)
                inStream.close();
        }
        catch (Exception e) {
        }
        
        return res;
    }
    
    /**
     * Splits on the exact delimiter text, not a pattern, and keeps empty pieces: "a,,b" on ","
     * gives a, "" and b, and "a," gives a and "". Text without the delimiter comes back as a
     * one-element array.
     */
    public static String[] split(String str, String delim) {
        Vector vec = new Vector();
        
        int delimLen = delim.length();
        int pos = str.indexOf(delim);
        
        if (pos < 0)
            return new String[] { str };

        vec.addElement(str.substring(0, pos));
        do {
            // Looks for the next delimiter after the current one. When none is left, the piece
            // runs to the end of the text, and pos reaching the length ends the loop.
            int next = str.indexOf(delim, pos + delimLen);
            if (next == -1)
                next = str.length();
            vec.addElement(str.substring(pos + delimLen, next));
            pos = next;
        }
        while (pos != str.length());
        
        String[] res = new String[vec.size()];
    	for (int i = 0; i < vec.size(); ++i)
            res[i] = (String)vec.elementAt(i);
    	vec.removeAllElements();
    	vec = null;
        
        return res;
    }
    
    /**
     * Fills each line greedily by adding character widths, preferring to cut just after the last
     * space or newline seen. Trace with 6-pixel characters, lineWidth 30 and the text "ab cd
     * efgh": the first scan stops at width 30 after "ab cd" and cuts after the space, giving "ab
     * ". The next lines are "cd " and then "efgh". Spaces at a cut stay at the end of their line.
     */
    public static String[] wrapText(Font font, String text, int lineWidth) {
        int lastSplit = 0;
        
        int lineStart = 0;
        Vector lines = new Vector();
        
        int textLength = text.length();
        int totalLines=0;
        int usedWidth = 0;
        int scanPos = 0;
        
        while(true)
        {
            int charWidth;
            // usedWidth grows after each character and is tested before the next one, so the scan
            // stops just after the character that reaches or passes lineWidth.
            for(charWidth = 0; usedWidth < lineWidth && scanPos < textLength; usedWidth += charWidth)
            {
                char nextChar = text.charAt(scanPos);
                if(nextChar == '\n')
                    charWidth = lineWidth;
                else
                    charWidth = font.charWidth(nextChar);
                if(nextChar == ' ' || nextChar == '\n')
                    lastSplit = scanPos + 1;
                scanPos++;
            }

            // No break point was found on this line, or the rest of the text fits, so the cut falls
            // at the scan position, before a character that overflowed unless it stands alone.
            if(lastSplit == lineStart || scanPos >= textLength && usedWidth <= lineWidth)
                lastSplit = scanPos - (usedWidth > lineWidth && scanPos - 1 > lineStart ? 1 : 0);
            String finalString=text.substring(lineStart, lastSplit);

			finalString=finalString.replace('\n',' ');
            
            lines.addElement(finalString);
            totalLines++;
            
            // Only a cut that reaches the end of the text stops the loop. Otherwise the next line
            // starts at the cut with its width reset.
            if (lastSplit >= textLength)
                break;
            lineStart = lastSplit;
            usedWidth = 0;
            scanPos = lastSplit;
        }
        
        String[] result = new String[lines.size()];
        
        for (int i = 0; i < lines.size(); ++i)
            result[i] = (String) lines.elementAt(i);
        
        return result;
    }
    
    /**
     * Splits on the pattern and rejoins the pieces with the replacement: replaceAll("a-b-c", "-",
     * "+") gives "a+b+c". Text without the pattern is copied unchanged.
     */
    public static String replaceAll(String str, String pattern, String replacement) {
        StringBuffer res = new StringBuffer();
        if (str.indexOf(pattern) != -1) {
            String[] spl = split(str, pattern);
            int sz = spl.length;
            for (int i = 0; i < sz - 1; ++i) {
                res.append(spl[i] + replacement);
            }
            res.append(spl[sz - 1]);
        } else {
            res.append(str);
        }
        
        return res.toString();
    }
    
    public static String unescapeUnicode(String src) {
        int i = 0;
        int maxLen=src.length();
        final int escapeLength = 6;
        StringBuffer st=new StringBuffer();
        while (i < maxLen) {
            char c = src.charAt(i);
            if (c == '\\' && i+escapeLength <=maxLen && src.charAt(i+1) == 'u') {
                st.append((char) Integer.parseInt(src.substring(i+2, i+2+4), 16));
                i+=escapeLength;
            } else {
                st.append(c);
                i=i+1;
            }
        }
        return st.toString();
    }
    
    /**
     * Turns milliseconds into m:ss with minutes uncapped: 125000 gives "2:05" and 3600000 gives
     * "60:00".
     */
    public String formatTime(long time) {
        time /= 1000L;
        long minutes = time / 60L;
        long seconds = time % 60L;
    
        String result = minutes + ":";
        if (seconds < 10) {
            result = result + "0";
        }
        result = result + seconds;
    
        return result;
    }
    
    public static String orDefault(String s, String def) {
        // The literal string "0" is treated as missing, the same as null.
        if (s == null || s.equals("0")) {
            return def;
        }
        return s;
    }
    
    public static void logException(Exception e) {
        System.out.println("**** EXCEPTION ****\n\n" + e);
    }
    
    public static void initRandom() {
        Date rightNow = new Date();
        random = new Random(rightNow.getTime());
    }
    
    /**
     * For a positive maxValue the result is in 0..maxValue-1. The remainder takes the sign of
     * nextInt, so it is negated when negative: for randomInt(6), -17 % 6 is -5, which becomes 5. A
     * zero maxValue returns 0 before the modulo, which would otherwise throw.
     */
    public static int randomInt(int maxValue)
    {
        if(maxValue == 0)
            return 0;
        if(random == null)
            initRandom();
        int i = random.nextInt() % maxValue;
        if(i < 0)
            i = -i;
        return i;
    }

    /**
     * Rejects only when box A lies entirely left of, right of, above or below box B. Edges that
     * touch count as overlapping. Each test compares against both of B's coordinates, so B's min
     * and max may come in either order.
     */
    public boolean boxesOverlap(int aminX, int aminY, int amaxX, int amaxY, int bminX, int bminY, int bmaxX, int bmaxY)
    {
        if(amaxX < bminX && amaxX < bmaxX)
            return false;
        if(aminX > bminX && aminX > bmaxX)
            return false;
        if(amaxY < bminY && amaxY < bmaxY)
            return false;
        if(aminY > bminY && aminY > bmaxY)
            return false;
        else
            return true;
    }
    
    public void setClipToScreen(Graphics g)
    {
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight + Config.barHeight);
    }

    public void fillScreen(Graphics g, int color)
    {
        g.setColor(color);
        setClipToScreen(g);
        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight + Config.barHeight);
    }
    
    public void drawBanner(Graphics g, String message)
    {
        // A white band two line heights tall, centred on centerY, with two black 2-pixel rules
        // inside it.
        g.setColor(0xffffff);
        Font2 font = Config.font;
        int fontHeight = font.lineHeight;
        int bandY = Config.centerY - fontHeight;
        g.fillRect(0, bandY, Config.screenWidth, fontHeight * 2);

        g.setColor(0);
        // For fontHeight 16 and centerY 100, the band covers y 84 to 115, and the rules sit at
        // 86-87 and 112-113, 2 pixels inside each edge.
        bandY += 2;
        g.fillRect(0, bandY, Config.screenWidth, 2);
        g.fillRect(0, Config.centerY + fontHeight - 4, Config.screenWidth, 2);

        font.drawString(g, message, Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public void drawMessageScreen(Graphics g, String message)
    {
        g.setColor(0);
        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight + Config.barHeight);
        drawBanner(g, message);
    }

    /**
     * Fills light grey and draws a one-pixel black border just outside the rectangle, at rows py-1
     * and py+ph and columns px-1 and px+pw, leaving the outer corners unset. Mid-grey lines are
     * then drawn on the inner top and left edges.
     */
    public void drawFramedBox(Graphics g, int px, int py, int pw, int ph)
    {
        g.setColor(0xeeeeee);
        g.fillRect(px, py, pw, ph);

        g.setColor(0);

        g.drawLine(px, py - 1, px + pw - 1, py - 1);

        g.drawLine(px, py + ph, (px + pw) - 1, py + ph);

        g.drawLine(px - 1, py, px - 1, (py + ph) - 1);

        g.drawLine(px + pw, py, px + pw, (py + ph) - 1);

        g.setColor(0x888888);

        g.drawLine(px, py, px, (py + ph) - 1);

        g.drawLine(px, py, (px + pw) - 1, py);
    }

    public void drawImageRegion(Graphics g, Image src, int destX, int destY, int anchor)
    {
        // The whole image is drawn mirrored, flipped horizontally.
        g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_MIRROR, destX, destY, anchor);
    }

    public static int sign(int val) {
        if (val > 0) return 1;
        if (val < 0) return -1;
        return 0;
    }
    
    /**
     * Puts the first segment into line form a*x+b*y+c=0 and evaluates both endpoints of the second
     * segment. If both are strictly on the same side, the segments cannot cross. The same test is
     * then repeated with the roles swapped. A zero value, meaning an endpoint on the line, never
     * rejects.
     */
    public boolean segmentsCross(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        int a = ay2 - ay1;
        int b = ax1 - ax2;
        int c = ax2*ay1-ax1*ay2;
        int u1 = a*bx1+b*by1+c;
        int u2 = a*bx2+b*by2+c;
        if (u1!=0 && u2!=0 && sameSign(u1, u2))
            return false;
        a=by2-by1;
        b=bx1-bx2;
        c=bx2*by1-bx1*by2;
        u1=a*ax1+b*ay1+c;
        u2=a*ax2+b*ay2+c;
        if (u1!=0 && u2!=0 && sameSign(u1, u2))
            return false;
        return true;
    }
    
    /**
     * Two zeros also count as the same sign. segmentsCross filters zeros out before calling this.
     */
    public boolean sameSign(int a, int b) {
        return ((a > 0 && b > 0) || (a < 0 && b < 0) || (a==0 && b==0));
    }
    
    /**
     * Short vectors, with |a|+|b| below 8, return that sum. Otherwise two Newton steps refine the
     * root of a*a+b*b, starting from |a|+|b|, which is never below the true root. For 6 and 8:
     * s=100 and r=14, then (14+7)/2=10, then (10+10)/2=10.
     */
    public int approxHypot(int a, int b) {
        if (a < 0) a = -a;
        if (b < 0) b = -b;
        int sum = a+b;
        if (sum < 8) return sum;
        int s = a*a + b*b;
        int r=(a+b);
        int cnt = 2;
        while (cnt-- > 0) {
            r=(r+s/r)/2;
        }
        return r;
    }
    
    /**
     * The images are ordered bottom to top, matching how drawTiledRow stacks them upward.
     */
    public static Image[] loadTileImages() {
    	Image[] tiles = null;
    	
        tiles = new Image[3];
        tiles[0] = GameUtil.loadImage("/tile_bottom.png");
        tiles[1] = GameUtil.loadImage("/tile_middle.png");
        tiles[2] = GameUtil.loadImage("/tile_top.png");
        return tiles;
    }
    
    public static void drawTiledRow(Graphics gr, Image[] img, int x, int y) {
    	// Columns are spaced by the width of the first image, from 0 while below x. For a 16-pixel
    	// tile and x=40, columns start at 0, 16 and 32. Each column stacks the images upward from
    	// baseline y.
    	for (int xp = 0; xp < x; xp += img[0].getWidth()) {
    		int yp = y;
    		for (int i = 0; i < img.length; ++i) {
    			gr.drawImage(img[i],xp, yp, Graphics.LEFT+Graphics.BOTTOM);
    			yp -= img[i].getHeight();
    		}
    	}
    }
}
