/*
 * Circles are kept inside a width-by-height box and pushed apart wherever they overlap or touch,
 * then drawn as colored outlines into an image shown by one shared label. Each click on add
 * appends a randomly placed circle on a worker thread, then runs up to 100 passes that push
 * overlapping pairs apart, redrawing after each pass. A run ends early as soon as a pass finds no
 * overlap. Clear empties the array and redraws. The static circles array, box size and label are
 * shared by the event thread and the worker.
 */
package scratch;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Marbles {

	/**
	 * Grows by one slot for each add through Arrays.copyOf and is replaced by an empty array on
	 * clear; both move and display read it directly.
	 */
	static Circle[] circles = new Circle[ 0];
	static int width = 320;
	static int height = 200;
	static double speed = 0.1;
	static JLabel label = new JLabel();

	// circles
	// =======
	static class Circle {

		int x;
		int y;
		int radius;

		public Circle( int x, int y, int r) {
			this.x = x;
			this.y = y;
			this.radius = r;
		};
	}

	// move
	// ====
	public static boolean move( double speed) {

		boolean hasmoved = false;
		for( int i = 0; i< circles.length; i++) {
			Circle ci = circles[ i];

			// collision with other circles
			// ----------------------------
			for( int j = i+1; j< circles.length; j++) {
				Circle cj = circles[ j];
				// Truncated to int; dcenter is 0 only for circles on the same center.
				int dcenter = (int)Math.sqrt( ( ci.x - cj.x)*( ci.x - cj.x) + ( ci.y - cj.y)*( ci.y - cj.y));
				int sumradius = ci.radius + cj.radius;
				int recover = sumradius - dcenter;
				// Touching circles count too: with radii 20 and 30 and centers 50 apart, recover
				// is 0 and they are still pushed apart by the minimum of one pixel.
				if( recover >= 0) {
					int delta = recover/2;
					// Example: radii 20 and 30, centers 40 apart, speed 0.5 gives recover 10 and
					// half of that is 5, which scales to 2.5, so each circle moves 2 pixels.
					delta = (int)Math.max( 1, speed*delta);
					// Unit vector from cj to ci; ci moves along it and cj the opposite way, each
					// by delta. Circles on the same center have none, so they part along x.
					double dx = dcenter == 0 ? 1 : (double)( ci.x - cj.x)/ dcenter;
					double dy = dcenter == 0 ? 0 : (double)( ci.y - cj.y)/ dcenter;
					ci.x = (int)Math.round( ci.x + delta*dx);
					ci.y = (int)Math.round( ci.y + delta*dy);
					cj.x = (int)Math.round( cj.x - delta*dx);
					cj.y = (int)Math.round( cj.y - delta*dy);
					hasmoved = true;
				}
			}

			// collision with the borders
			// --------------------------
			if( ci.x -ci.radius < 0      ) ci.x = ci.radius;
			if( ci.x +ci.radius > width  ) ci.x = width -ci.radius;
			if( ci.y -ci.radius < 0      ) ci.y = ci.radius;
			if( ci.y +ci.radius > height ) ci.y = height-ci.radius;
		}
		// Only pair pushes set this; border clamps alone do not keep the run going.
		return hasmoved;
	}



	// display
	// =======
	private static void display( JLabel jlabel) {

		// A fresh all-black image is drawn on each call, so the old positions vanish.
		BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB);

		// draw cercles
		// ------------
		Color[] c = new Color[] { Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.ORANGE, Color.PINK, Color.RED, Color.WHITE, Color.YELLOW};
		for( int i = 0; i< circles.length; i++) {
			Circle ci = circles[ i];
			// About 126 points, 0.05 radians apart, are plotted per outline, and the color cycles
			// every nine circles by index.
			for( double t = 0; t < 2*3.14; t+= 0.05) {
				double x = ci.x + ci.radius*Math.cos( t);
				double y = ci.y + ci.radius*Math.sin( t);
				if( x < 0 || x >= width || y < 0 || y >= height) continue;
				image.setRGB( (int)x, (int)y, c[ i%c.length].getRGB());
			}
		}

		// display
		// -------
		jlabel.setIcon( new ImageIcon( image));
	}



	// add
	// ===
	static void add() {

		// new circle
		// ----------
		Random r = new Random();
		circles = Arrays.copyOf( circles, circles.length+1);
		// With height 200 the radius falls between 20 and 44, and the center is chosen so the
		// whole circle starts inside the box.
		int R = r.nextInt( height/8) + height/10;
		int Xpos = r.nextInt( width-2*R) + R;
		int Ypos = r.nextInt( height-2*R) + R;
		circles[ circles.length-1] = new Circle( Xpos, Ypos, R);

		// display & move
		// --------------
		display( label);
		// The pause keeps the new circle visible before it is pushed, and an interrupt is ignored.
		try { Thread.sleep( 250);} catch( Exception e) {}
		move();
	}

	// move
	// ====
	private static void move() {

		System.out.println( "loop start");
		for( int loop =0; loop < 100; loop++) {
			// Speed falls linearly from 0.5 on the first pass to 0.104 on pass 99, so pushes
			// shrink as the run goes on.
			double t = (double)loop/100;
			final double speed = 0.5*( 1 - t) + 0.1*t;
			if( !move( speed)) {
				System.out.println( "loop break: "+loop);
				// A pass that moved nothing skips the redraw, since the image already matches.
				break;
			}
			display( label);
		}
		System.out.println( "loop stop");
	}

	// main
	// ====
	public static void main(String[] args) {

		display( label);
		Thread.currentThread().setPriority( Thread.MIN_PRIORITY);

		// user interface
		// --------------
		JFrame frame = new JFrame( "www.developpez.net/forums      MARBLES");
		frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE);
		final JButton buttonClear = new JButton( "clear...");
		final JButton buttonAdd = new JButton( "add...");
		JPanel panneau = new JPanel();
		panneau.add( label);
		panneau.add( buttonClear);
		panneau.add( buttonAdd);
		JScrollPane scrollPane = new JScrollPane( panneau);
		frame.getContentPane().add( scrollPane);
		frame.pack();
		frame.setVisible( true);

		// clear...
		// ---------
		buttonClear.addActionListener( new ActionListener() {
			@Override public void actionPerformed( ActionEvent e) {
				// The old array is dropped, and the next add starts from an empty box.
				circles = new Circle[ 0];
				display( label);
			}
		});

		// add...
		// ------
		buttonAdd.addActionListener( new ActionListener() {
			@Override public void actionPerformed( ActionEvent e) {
				// Buttons are disabled here, on the event thread before the worker starts,
				// so clicks cannot start overlapping runs.
				buttonClear.setEnabled( false);
				buttonAdd.setEnabled( false);
				new Thread( new Runnable() {
					@Override public void run() {
						// Buttons are enabled again only after add returns from all its passes.
						add();
						buttonClear.setEnabled( true);
						buttonAdd.setEnabled( true);
					}
				}).start();
			}
		});
	}
}
