package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * The sect unlock (and the SMS page's purchase): the emulator refuses sms://, so nothing is
 * granted; a test-only SMS service that accepts the message grants the unlock, once.
 */
public class SmsTest {
    private static GameCanvas c;
    private static final Vector sent = new Vector();

    /** Test-only sms:// service, registered with the emulator's connector. */
    static class SmsService implements ConnectorDelegate {
        public Connection open(final String name, int mode, boolean timeouts) {
            return new MessageConnection() {
                public Message newMessage(String type) {
                    return new Text(name);
                }

                public void send(Message msg) {
                    sent.addElement(msg);
                }

                public void close() {
                }
            };
        }

        public Connection open(String name) {
            return open(name, 3, false);
        }

        public Connection open(String name, int mode) {
            return open(name, mode, false);
        }

        public DataInputStream openDataInputStream(String name) {
            return null;
        }

        public DataOutputStream openDataOutputStream(String name) {
            return null;
        }

        public InputStream openInputStream(String name) {
            return null;
        }

        public OutputStream openOutputStream(String name) {
            return null;
        }
    }

    static class Text implements TextMessage {
        final String to;
        String text;

        Text(String to) {
            this.to = to;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }

    @BeforeClass
    public static void start() {
        c = GameHarness.start();
    }

    /** Stands on the given sect map with the sects before it beaten, and asks to challenge. */
    private static void challenge(int map) {
        Player.chapterProgress = (byte) ((map - 2) << 1);
        MapSelectScreen.currentMap = (byte) map;
        c.mapSelectScreen.sectCleared = true;
        GameHarness.show(c.mapSelectScreen);
        GameHarness.key(GameHarness.FIRE);
    }

    @Test
    public void refusedSmsGrantsNothing() {
        challenge(3);
        GameHarness.key(GameHarness.SOFT_LEFT);
        // The 2-yuan text was sent to the number, and the emulator refused it.
        assertEquals(Ui.loadText("SMS-Text2", c), Ui.smsContent);
        assertEquals("10000", Ui.smsAddress);
        assertFalse(Ui.isUnlocked(0));
    }

    @Test
    public void acceptedSmsUnlocksOnce() {
        SmsService service = new SmsService();
        ImplFactory.registerGCF("sms", service);
        try {
            challenge(4);
            GameHarness.key(GameHarness.SOFT_LEFT);
            assertEquals(1, sent.size());
            Text msg = (Text) sent.elementAt(0);
            assertEquals("sms://" + Ui.loadText("SMS-Number", c), msg.to);
            assertEquals(Ui.loadText("SMS-Text2", c), msg.text);
            assertTrue(Ui.isUnlocked(1));
            // Cancel the challenge and ask again: no second message.
            GameHarness.key(GameHarness.SOFT_RIGHT);
            GameHarness.key(GameHarness.FIRE);
            assertEquals(1, sent.size());
        } finally {
            ImplFactory.unregistedGCF("sms", service);
        }
    }
}
