// Example host: plays the loader's and the game's part for the mod, and nothing more. It builds
// the buses, constructs the mod as the loader does, and shows the stand-in game in a window at a
// GUI scale of 2, running 20 ticks a second with a frame each on one client thread (Swing's), with
// the keyboard and the mouse forwarded to the game.

import com.brarotro.client.BraroTroClient;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.bus.api.BusBuilder;

/**
 * Hosts the mod in a window: main schedules start on Swing's event thread, and the listeners and
 * the 50 ms timer also run there, so every call into the game from this class comes from that one
 * thread.
 */
public class ExampleHost {
    private static final Minecraft mc = Minecraft.getInstance();
    /**
     * Last pointer position in GUI units, written by mouseMoved and read by the timer for each
     * renderFrame call.
     */
    private static int mouseX, mouseY;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(ExampleHost::start);
    }

    private static void start() {
        // The mod is built on a fresh event bus before the first screen is set, in the same order
        // as ModHarness.start.
        new BraroTroClient(BusBuilder.builder().build());
        mc.setScreen(new TitleScreen());

        // The scale is read once; every panel pixel is divided by it. With scale 2, pixel (300,
        // 200) becomes GUI point (150, 100).
        int scale = mc.getWindow().getGuiScale();
        JPanel view = new JPanel() {
            // Paints whatever frame the game rendered last; nothing is drawn here beyond that
            // image.
            @Override protected void paintComponent(Graphics g) { g.drawImage(mc.frame, 0, 0, null); }
        };
        view.setPreferredSize(new Dimension(mc.getWindow().getWidth(), mc.getWindow().getHeight()));
        view.setFocusable(true);
        // Without this, Swing would use Tab and Shift+Tab to move focus instead of delivering them
        // as key events.
        view.setFocusTraversalKeysEnabled(false);
        view.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) {
                // Maps Swing keys to the game's key codes: Escape 256, Enter 257, Backspace 259,
                // and right Shift 344, which the sidebar tests press. Left Shift and any other key
                // map to -1 and are dropped.
                int key = switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE -> 256;
                    case KeyEvent.VK_ENTER -> 257;
                    case KeyEvent.VK_BACK_SPACE -> 259;
                    case KeyEvent.VK_SHIFT -> e.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT ? 344 : -1;
                    default -> -1;
                };
                if (key >= 0) mc.keyPress(key);
            }

            @Override public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                // Only printable characters go to typeChar: control characters below a space and
                // DEL (127) are skipped, so Enter and Backspace reach the game only through
                // keyPress.
                if (c >= ' ' && c != 127) mc.typeChar(c);
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            // Hover uses integer division, while clicks and scrolls keep the fraction: at scale 2,
            // pixel 301 hovers at 150 but clicks at 150.5.
            @Override public void mouseMoved(MouseEvent e) { mouseX = e.getX() / scale; mouseY = e.getY() / scale; }

            @Override public void mousePressed(MouseEvent e) {
                // Clicking takes keyboard focus back, so typing keeps reaching the panel.
                view.requestFocusInWindow();
                if (e.getButton() == MouseEvent.BUTTON1) mc.click(e.getX() / (double) scale, e.getY() / (double) scale);
            }

            @Override public void mouseWheelMoved(MouseWheelEvent e) {
                // Swing reports a positive rotation when the wheel turns toward the user. The sign
                // is flipped because the game takes positive as up, as ChatTest's scroll of 1 for
                // older messages shows.
                mc.scroll(e.getX() / (double) scale, e.getY() / (double) scale, -e.getPreciseWheelRotation());
            }
        };
        view.addMouseListener(mouse);
        view.addMouseMotionListener(mouse);
        view.addMouseWheelListener(mouse);

        JFrame frame = new JFrame("Stand-in game");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The panel is sized to the game window and the frame is drawn at the origin, so resizing
        // would only add blank space.
        frame.setResizable(false);
        frame.add(view);
        frame.pack();
        frame.setVisible(true);
        // Focus is requested again once the frame is visible, because a request made before that
        // may not take effect.
        view.requestFocusInWindow();

        // 50 ms gives 20 ticks a second. Each tick runs before the render, so the repainted image
        // shows that tick's state.
        new Timer(50, e -> {
            mc.tick();
            mc.renderFrame(mouseX, mouseY);
            view.repaint();
        }).start();
    }
}
