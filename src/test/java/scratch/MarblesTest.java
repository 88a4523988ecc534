/*
 * Tests Marbles two ways: one test drives the real window by clicking its add and clear buttons on
 * the Swing event thread, then checks console output, the circle array and the painted image; the
 * other calls move directly on hand-built circles. Each test sets the shared static
 * Marbles.circles first, so neither depends on the other's leftover state.
 */
package scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import scratch.Marbles.Circle;

public class MarblesTest {

	// main: add... then clear...
	// ==========================
	@Test public void addAndClearThroughTheWindow() throws Exception {

		// Starting from an empty array is what lets the add check below expect exactly one circle.
		Marbles.circles = new Circle[ 0];
		Marbles.main( new String[ 0]);
		// Takes the most recently created frame, expected to be the one main just opened.
		Frame frame = Frame.getFrames()[ Frame.getFrames().length-1];
		final JButton buttonAdd = button( frame, "add...");
		final JButton buttonClear = button( frame, "clear...");

		// add...
		// ------
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes printed lines visible to the polling loop promptly; the finally block
		// restores the console even on timeout.
		System.setOut( new PrintStream( printed, true));
		try {
			SwingUtilities.invokeAndWait( () -> buttonAdd.doClick());
			// Polls every 20 ms for up to 20 seconds until the stop line appears and add is
			// enabled again; on timeout the asserts below report the failure.
			long end = System.currentTimeMillis() + 20000;
			while( !( printed.toString().contains( "loop stop") && buttonAdd.isEnabled()) && System.currentTimeMillis() < end) Thread.sleep( 20);
		} finally {
			System.setOut( out);
		}
		// The \R pattern accepts any line separator, so the check passes on every platform.
		assertTrue( printed.toString(), printed.toString().matches( "loop start\\Rloop break: 0\\Rloop stop\\R"));
		assertTrue( buttonAdd.isEnabled() && buttonClear.isEnabled());
		assertEquals( 1, Marbles.circles.length);
		Circle c = Marbles.circles[ 0];
		assertTrue( c.radius >= 20 && c.radius <= 44);
		assertTrue( c.x-c.radius >= 0 && c.x+c.radius <= Marbles.width && c.y-c.radius >= 0 && c.y+c.radius <= Marbles.height);
		assertTrue( coloured() > 0);

		// clear...
		// --------
		SwingUtilities.invokeAndWait( () -> buttonClear.doClick());
		assertEquals( 0, Marbles.circles.length);
		assertEquals( 0, coloured());
		frame.dispose();
	}

	// move
	// ====
	@Test public void moveRules() {

		// an overlapping pair is pushed apart until none overlap
		// -------------------------------------------------------
		Circle a = new Circle( 100, 100, 20);
		Circle b = new Circle( 110, 100, 20);
		Marbles.circles = new Circle[] { a, b};
		// Centres 10 apart with radii 20 overlap by 30, so the first move must report a change.
		assertTrue( Marbles.move( 0.5));
		assertTrue( a.x < 100 && b.x > 110);
		// The 100-pass cap ends the loop even if move keeps returning true.
		int passes = 1;
		while( Marbles.move( 0.1) && passes < 100) passes++;
		assertFalse( Marbles.move( 0.1));
		assertTrue( b.x-a.x > a.radius+b.radius);
		assertEquals( 100, a.y);

		// circles on the same center are pushed apart too
		// ------------------------------------------------
		Circle e = new Circle( 100, 100, 20);
		Circle f = new Circle( 100, 100, 20);
		Marbles.circles = new Circle[] { e, f};
		passes = 0;
		while( Marbles.move( 0.1) && passes < 100) passes++;
		assertTrue( Math.abs( f.x-e.x) > e.radius+f.radius);

		// circles over each border are put back inside
		// --------------------------------------------
		Circle left = new Circle( 5, 100, 20);
		Circle right = new Circle( 315, 100, 20);
		Circle top = new Circle( 160, 5, 20);
		Circle bottom = new Circle( 160, 195, 20);
		Marbles.circles = new Circle[] { left, right, top, bottom};
		// Moving circles back inside the border still returns false, so only pair separation
		// counts as a change.
		assertFalse( Marbles.move( 0.5));
		assertEquals( 20, left.x);
		assertEquals( 300, right.x);
		assertEquals( 20, top.y);
		assertEquals( 180, bottom.y);

		// circles apart stay where they are
		// ---------------------------------
		Circle c = new Circle( 50, 50, 20);
		Circle d = new Circle( 150, 150, 30);
		Marbles.circles = new Circle[] { c, d};
		assertFalse( Marbles.move( 0.5));
		assertTrue( c.x == 50 && c.y == 50 && d.x == 150 && d.y == 150);
	}

	// helpers
	// =======
	private static JButton button( Container container, String text) {
		// Depth-first search through nested containers, returning the first button whose text
		// matches exactly, or null.
		for( Component c : container.getComponents()) {
			if( c instanceof JButton && text.equals( ( (JButton)c).getText())) return (JButton)c;
			if( c instanceof Container) {
				JButton b = button( (Container)c, text);
				if( b != null) return b;
			}
		}
		return null;
	}

	private static int coloured() {
		// Expects the label's icon to be an ImageIcon backed by a BufferedImage; anything else
		// throws ClassCastException.
		BufferedImage image = (BufferedImage)( (ImageIcon)Marbles.label.getIcon()).getImage();
		int n = 0;
		for( int x = 0; x< image.getWidth(); x++)
			for( int y = 0; y< image.getHeight(); y++)
				if( ( image.getRGB( x, y) & 0xffffff) != 0) n++;
		return n;
	}
}
