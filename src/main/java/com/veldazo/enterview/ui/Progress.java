/*
 * Draws a splash-style progress panel in AWT: paint fills the background and draws the title box,
 * the version string, and a status box joined by lines, then a row of seven grey bars along the
 * bottom. start launches a daemon thread whose run loop redraws the bars about every 250 ms, each
 * pass shifting the colour pattern; stop clears running and wakes that thread so the loop ends. As
 * an Observer, update(Observable, Object) takes its argument as new status text and repaints only
 * the status box. Bar geometry is set only when processEvent sees COMPONENT_RESIZED, so until then
 * barWidth is 0 and the bars are invisible.
 */
package com.veldazo.enterview.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.util.Observable;
import java.util.Observer;

/** Progress display with a title, a status line and animated bars */

public final class Progress extends Container implements Runnable, Observer {
    /**
     * drawBars steps through these shades with barIndex modulo 4, so the array length and that
     * modulo must change together.
     */
    private final static Color    barColors[]  = {new Color(51, 51, 51),
	new Color(102, 102, 102),
	new Color(153, 153, 153),
	new Color(204, 204, 204)};
    private final Color backgroundColor        = new Color(  51,   0, 102);
    private final static Color accentColor     = new Color( 255, 204,   0); // version and status text color
    private final static Font  titleFont       = new Font("san serif", Font.BOLD, 35);
    private final static Font  versionFont     = new Font("san serif", Font.PLAIN, 15);
    private static Font  statusFont            = versionFont;

    private static final String version = "3.0";

    private boolean running;
    /**
     * Kept between drawBars calls, so each pass starts where the last one stopped. With 7 bars and
     * 4 shades the starting shade advances by 3 per pass: a pass starting at 0 paints shades
     * 0,1,2,3,0,1,2, and the next pass starts at 3.
     */
    private int barIndex;
    private int barY;
    private int barWidth;
    private int barHeight                      = 12;

    private int textWidth, titleWidth, versionWidth;
    private int titleAscent, titleDescent, statusAscent, statusHeight;
    private int padding;
    private int boxWidth, boxHeight;
    private String statusText                  = "";

    private Thread thread;

    public Progress () {
       enableEvents(101L);

       FontMetrics fm      = getFontMetrics(titleFont);
       titleWidth          = fm.stringWidth("Reflection for the Web");
       titleAscent         = fm.getAscent();
       titleDescent        = fm.getDescent();

       fm                  = getFontMetrics(versionFont);
       versionWidth        = fm.stringWidth(version);

       // textWidth spans the title, a one-pixel gap and the version; drawStatus also uses it as
       // the width of the area it clears before drawing new status text.
       textWidth           = titleWidth + versionWidth + 1;

       padding             = 8;
       boxWidth            = textWidth + 30;
       // The box is one title line tall plus padding; the box is 30 px wider than the text.
       boxHeight           = titleAscent + titleDescent + padding;

       fm                  = getFontMetrics(statusFont);
       statusAscent        = fm.getAscent();
       statusHeight        = fm.getHeight();
    }

    public void start() {
       thread = new Thread(this);
       // Daemon, so the animation thread does not keep the JVM running if stop is never called.
       thread.setDaemon(true);
       running = true;
       thread.start();
    }

    public void stop() {
       running = false;
       synchronized(this) {
          // Wakes run out of wait(250) so it re-checks running at once instead of after the
          // timeout; notifyAll needs the monitor, hence the synchronized block.
          notifyAll();
       }
    }

    public void run() {
       while (running) {
          // getGraphics can return null before the component is displayable; drawBars ignores
          // null. Each pass gets a fresh context, which is why it is disposed here.
          Graphics g = getGraphics();
          drawBars(g);
          if (g != null) g.dispose();
          synchronized(this) {
             try {
                // Paces redraws at roughly four per second; an interrupt is swallowed and the loop
                // simply continues while running is true.
                wait(250);
             } catch (InterruptedException ie) {
             }
          }
       }
    }

    public Dimension getPreferredSize () {
       Component splash = getParent();
       // Fills the parent when there is one; otherwise the width is the title plus version plus 50
       // px, and the height is 262.
       return splash != null ? splash.getSize() : new Dimension(titleWidth + versionWidth + 50, 262);
    }

    /**
     * Calling paint directly skips the usual clear-then-paint step; paint covers the whole area
     * itself, so nothing is lost.
     */
    public void update(Graphics g) {
       paint(g);
    }

    public void paint(Graphics g) {
       if (g == null) return;

       Dimension d = getSize();
       // clear the component
       g.setColor(backgroundColor);
       g.fillRect(0, 0, d.width, d.height);

       // draw the title
       g.setColor(Color.white);
       g.setFont(titleFont);
       // The title box is anchored at one tenth of the width and height: for 400x262, x=40 and
       // y=26.
       int x = d.width/10;
       int y = d.height/10;
       g.drawString("Reflection for the Web", x + 15, y + 4 + titleAscent);

       // make outer box & inner box to stash titles, etc.
       g.drawRect(x, y, boxWidth, boxHeight);

       // The status box sits right-aligned, inset by the same margin; if that leaves x beyond
       // boxWidth it is clamped. Example with width 800 and boxWidth 300: x=800-300-80=420, which
       // exceeds 300, so x becomes 300-80=220.
       x = d.width - boxWidth - x;
       if (x > boxWidth) {     // clamp the status box position
          x = boxWidth - d.width / 10;
       }

       y = d.height - statusHeight - 12 - y - padding;

       // drawStatus recomputes the same x and y on its own; the formulas here must stay identical
       // to its formulas or the connecting lines will miss the box.
       drawStatus(g);

       g.drawLine(d.width/10 * 2,  0, d.width/10 * 2,  d.height/10); // top vertical line
       g.drawLine(boxWidth, d.height/10 + boxHeight,
	  boxWidth, y);     // bottom vert. line that extends, from box edge to status/copyright
       // Moves y to the vertical middle of the status box, so the horizontal line leaves from its
       // right edge at x+boxWidth.
       y += (statusHeight + padding)/2;           // draw a line from the copyright/status box to beyond the edge
       g.drawLine(x + boxWidth, y, d.width, y);

       g.setColor(accentColor);
       g.setFont(versionFont);                 // display the version string
       // The version shares the title's baseline and starts 3 px past the title text, which begins
       // at the box origin plus 15.
       g.drawString(version, d.width/10 + 15 + titleWidth + 3, d.height/10 + 4 + titleAscent);

       drawBars(g);
    }

    public void update(Observable o, Object arg) {
       // arg must be a String; any other type throws ClassCastException here.
       statusText = (String)arg;
       Graphics g = getGraphics();
       drawStatus(g);
       if (g != null) g.dispose();
    }

    protected void processEvent (AWTEvent aEvent) {
       if (aEvent.getID() == ComponentEvent.COMPONENT_RESIZED) {
          Dimension d = getSize();
          // Example: a 700x260 component gives 100-px bars at x=0,101,...,606, each 13 px tall at
          // barY=247, flush with the bottom.
          barWidth = d.width / 7;
          barHeight = d.height / 20;
          barY = d.height - barHeight;
       } else {
          // Resize events are handled above and not passed to super.processEvent, so registered
          // component listeners never receive them; all other events go through normally.
          super.processEvent(aEvent);
       }
    }

    private void drawBars(Graphics g) {
       if (g == null) return;

       int n = 7;
       int x = 0;
       while (n-- > 0) {
          g.setColor(barColors[barIndex]);
          g.fillRect(x, barY, barWidth, barHeight);
          barIndex = (barIndex + 1) % 4;
          x += (barWidth + 1);
       }
    }

    private void drawStatus (Graphics g) {
       if (g == null) return;
       // status, copyright, extra info
       Dimension d = getSize();
       int x = d.width/10;
       int y = d.height/10;
       x = d.width - boxWidth - x;

       if (x > boxWidth) {     // clamp the status box position
          x = boxWidth - d.width / 10;
       }

       y = d.height - statusHeight - 12 - y - padding;
       g.setColor(backgroundColor);
       // Erases the old status text with the background colour before drawing the new text in the
       // same spot.
       g.fillRect(x + 15, y + 4, textWidth, statusHeight);
       g.setFont(statusFont);
       g.setColor(accentColor);
       g.drawString(statusText, x + 15, y + 4 + statusAscent);

       g.setColor(Color.white);
       g.drawRect(x, y, boxWidth, statusHeight + padding);
    }
}
