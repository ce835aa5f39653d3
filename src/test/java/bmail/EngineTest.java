/*
 * Tests Engine against GreenMail servers for SMTP, POP3 and IMAP and their secure variants, with
 * the user bob created fresh before each test. Each engine made through engine() records its
 * listener callbacks as strings in the shared events list, and is kept so @After can disconnect
 * it. Most tests put mail straight into bob's mailbox, call the engine, and then check the server
 * state, the returned headers or message, or the class and code of a BMailException. Results that
 * may arrive later, such as "sent" or watcher events, are polled for with await.
 */
package bmail;

import static org.junit.Assert.*;

import bmail.classes.Attachment;
import bmail.classes.MailSettings;
import bmail.classes.MessageHeader;
import bmail.exceptions.BMailException;
import bmail.exceptions.ConnectionException;
import bmail.exceptions.CreateFolderException;
import bmail.exceptions.DeleteMessageException;
import bmail.exceptions.FolderNotExistsException;
import bmail.exceptions.GetMessageException;
import bmail.exceptions.GetMsgFoldersException;
import bmail.exceptions.SendMessageException;
import bmail.listeners.MessageListener;
import bmail.listeners.SendStatusListener;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.activation.DataHandler;
import javax.mail.Message.RecipientType;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class EngineTest {

    /**
     * Starts all the test servers before each test and stops them after it, so mailboxes and users
     * never carry over between tests.
     */
    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.ALL);

    private GreenMailUser bob;
    /**
     * Every engine made through engine() is kept here, including engines that failed to connect or
     * were already disconnected by the test.
     */
    private final List<Engine> engines = new ArrayList<>();
    /**
     * Synchronized so listener additions and the reads in await do not race, whichever threads the
     * callbacks run on.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas and references such as
     * engine::connect can be passed to assertFails.
     */
    private interface Call {
        void run() throws Exception;
    }

    @Before
    public void createUser() {
        bob = greenMail.setUser("bob@localhost", "bob", "secret");
    }

    @After
    public void disconnectAll() throws Exception {
        for (Engine engine : engines)
            engine.disconnect();
    }

    /**
     * SMTP and the incoming server share bob's credentials. The ports are chosen by prefix: "pop3"
     * and "pop3s" get the POP3 ports, and every other protocol, even an unknown one like "nosuch",
     * gets the IMAP ports.
     */
    private MailSettings settings(String protocol) {
        MailSettings s = new MailSettings();
        s.setUserEmailAddress("bob@localhost");
        s.setSMTPServerName("localhost");
        s.setSMTPServerPort(ServerSetupTest.SMTP.getPort());
        s.setSMTPServerUsername("bob");
        s.setSMTPServerPassword("secret");
        s.setIncomingServerMailProtocol(protocol);
        s.setIncomingServerName("localhost");
        s.setIncomingServerUsername("bob");
        s.setIncomingServerPassword("secret");
        boolean pop3 = protocol.startsWith("pop3");
        s.setIncomingServerPort((pop3 ? ServerSetupTest.POP3 : ServerSetupTest.IMAP).getPort());
        s.setIncomingSecureServerPort((pop3 ? ServerSetupTest.POP3S : ServerSetupTest.IMAPS).getPort());
        return s;
    }

    private Engine engine(MailSettings settings) {
        Engine engine = new Engine(settings);
        engine.addMessageListener(new MessageListener() {
            public void messageAdded() { events.add("added"); }
            public void messageRemoved() { events.add("removed"); }
            public void cerror(Exception e) { events.add("cerror " + e); }
        });
        engine.addSendStatusListener(new SendStatusListener() {
            public void sent() { events.add("sent"); }
            public void error(Exception e) { events.add("error " + e); }
        });
        engines.add(engine);
        return engine;
    }

    /** Connected, with a watcher that stays out of the way of the test. */
    private Engine connected(String protocol) throws Exception {
        Engine engine = engine(settings(protocol));
        // A 60-second interval keeps the watcher from firing, and adding events, during a test.
        engine.setCheckInterval(60);
        engine.connect();
        return engine;
    }

    private void deliver(String subject, Object content) throws Exception {
        // A null session is enough to build a message that is handed straight to the mailbox. No
        // SMTP is involved, so no "sent" event follows.
        MimeMessage m = new MimeMessage((Session) null);
        m.setFrom("alice@localhost");
        m.setRecipients(RecipientType.TO, "bob@localhost");
        m.setSubject(subject);
        if (content instanceof MimeMultipart)
            m.setContent((MimeMultipart) content);
        else
            m.setText((String) content);
        bob.deliver(m);
    }

    /**
     * Polls up to 100 times, 100 ms apart, which is about 10 seconds, and the failure message
     * shows every event recorded so far.
     */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 100 && !events.contains(event); i++)
            Thread.sleep(100);
        assertTrue(event + " in " + events, events.contains(event));
    }

    /**
     * Passes only when call throws a BMailException of exactly this class, since getClass is
     * compared and subclasses do not match, carrying this code. fail throws an AssertionError,
     * which the catch does not take, and other exceptions propagate and fail the test.
     */
    private static void assertFails(Class<? extends BMailException> type, int code, Call call) throws Exception {
        try {
            call.run();
            fail("expected " + type.getSimpleName() + " " + code);
        } catch (BMailException e) {
            assertEquals(e.toString(), type, e.getClass());
            assertEquals(e.toString(), code, e.getType());
        }
    }

    /**
     * Also asserts that ids run 1, 2, ... in list order, so after a deletion the remaining
     * messages are numbered from 1 again.
     */
    private List<String> subjects(MessageHeader[] headers) {
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < headers.length; i++) {
            assertEquals(i + 1, headers[i].getId());
            subjects.add(headers[i].getSubject());
        }
        return subjects;
    }

    @Test
    public void settingsAreTheEnginesOwnCopy() throws Exception {
        MailSettings mine = settings("imap");
        Engine engine = engine(mine);
        // Changing mine after the engine was built does not reach the engine, so the next connect
        // still logs in.
        mine.setIncomingServerPassword("wrong");
        engine.connect();
        // Stores the wrong password in the engine, so the next connect fails with LOGIN_FAILED.
        engine.storeSettings(mine);
        assertFails(ConnectionException.class, ConnectionException.LOGIN_FAILED, engine::connect);
        // getSettings gives the engine's own settings object, so editing it in place changes what
        // the next connect uses.
        engine.getSettings().setIncomingServerPassword("secret");
        engine.connect();
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        for (String protocol : new String[] {"imap", "pop3"}) {
            Engine engine = connected(protocol);
            assertEquals("INBOX", engine.getMsgFolders()[0]);
            engine.disconnect();
            // After disconnect, the two protocols fail with different codes: IMAP with
            // STORE_NOT_CONNECTED_IMAP and POP3 with MESSAGING_ERROR_NAMESPACE_GET.
            assertFails(GetMsgFoldersException.class, protocol.equals("imap")
                    ? GetMsgFoldersException.STORE_NOT_CONNECTED_IMAP : GetMsgFoldersException.MESSAGING_ERROR_NAMESPACE_GET,
                    engine::getMsgFolders);
        }
        // Connecting, listing and disconnecting produce no listener event.
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void connectReportsItsErrors() throws Exception {
        assertFails(ConnectionException.class, ConnectionException.NO_SUCH_PROVIDER, engine(settings("nosuch"))::connect);
        MailSettings wrong = settings("imap");
        wrong.setIncomingServerPassword("wrong");
        assertFails(ConnectionException.class, ConnectionException.LOGIN_FAILED, engine(wrong)::connect);
        MailSettings closed = settings("pop3");
        // One above the SMTP port, where none of the test servers listens, so the connection is
        // refused.
        closed.setIncomingServerPort(ServerSetupTest.SMTP.getPort() + 1);
        assertFails(ConnectionException.class, ConnectionException.CONNECT_FAILED, engine(closed)::connect);
    }

    @Test
    public void secureConnectChecksTheCertificateThroughDummySSLSocketFactory() throws Exception {
        // Before a trust store is set, GreenMail's certificate is not accepted and the secure
        // connect fails.
        assertFails(ConnectionException.class, ConnectionException.CONNECT_FAILED, engine(settings("imaps"))::connect);
        File store = File.createTempFile("greenmail", ".p12");
        store.deleteOnExit();
        // The key store ships inside the GreenMail jar and is copied to a file, because the
        // trustStore property takes a file path.
        try (InputStream in = GreenMailRule.class.getClassLoader().getResourceAsStream("greenmail.p12")) {
            Files.copy(in, store.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        PrintStream out = System.out;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // Standard output is captured so the trace written during the secure connects can be
        // searched afterwards.
        System.setOut(new PrintStream(trace, true));
        try {
            assertArrayEquals(new String[] {"INBOX"}, connected("imaps").getMsgFolders());
            assertArrayEquals(new String[] {"INBOX"}, connected("pop3s").getMsgFolders());
        } finally {
            // Restores output and clears both properties even when an assertion fails, so later
            // tests see the default setup.
            System.setOut(out);
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
        // Shows the secure connections were made through the DummySSLSocketFactory named in the
        // test.
        assertTrue(trace.toString(), trace.toString().contains("dummysslsocketfactory.createsocket"));
    }

    @Test
    public void sendMessageDeliversAndReportsSent() throws Exception {
        engine(settings("imap")).sendMessage(new String[] {"bob@localhost"}, new String[] {"carol@localhost"}, "Hi", "text");
        await("sent");
        // One To and one Cc recipient give two received copies.
        assertEquals(2, greenMail.getReceivedMessages().length);
        MimeMessage m = greenMail.getReceivedMessages()[0];
        assertEquals("Hi", m.getSubject());
        // The sender is the user address from the settings, not an argument of sendMessage.
        assertEquals("bob@localhost", m.getFrom()[0].toString());
        assertEquals("bob@localhost", m.getRecipients(RecipientType.TO)[0].toString());
        assertEquals("carol@localhost", m.getRecipients(RecipientType.CC)[0].toString());
    }

    @Test
    public void sendMessageSkipsEmptyEntries() throws Exception {
        // Empty strings are dropped, and a Cc list holding only an empty string leaves no Cc
        // header at all.
        engine(settings("imap")).sendMessage(new String[] {"bob@localhost", ""}, new String[] {""}, "Hi", "text");
        await("sent");
        MimeMessage m = greenMail.getReceivedMessages()[0];
        assertEquals(1, m.getRecipients(RecipientType.TO).length);
        assertNull(m.getHeader("Cc"));
    }

    @Test
    public void sendMessageChecksAddresses() throws Exception {
        String[] bob = {"bob@localhost"};
        String[] none = {};
        Engine engine = engine(settings("imap"));
        Class<SendMessageException> type = SendMessageException.class;
        // Each failing case is checked before any mail goes out, so nothing is received, as the
        // final assertion confirms.
        assertFails(type, SendMessageException.NO_RECIPIENTS_SET, () -> engine.sendMessage(none, none, "Hi", "text"));
        assertFails(type, SendMessageException.RECEPIENT_ADDRESS_NOT_APPROPRIATE, () -> engine.sendMessage(new String[] {"bad@@x"}, none, "Hi", "text"));
        assertFails(type, SendMessageException.RECEPIENT_ADDRESS_NOT_APPROPRIATE, () -> engine.sendMessage(bob, new String[] {"bad@@x"}, "Hi", "text"));
        engine.getSettings().setUserEmailAddress("a@b");
        // "a@b", three characters long, fails as too short, while "bad@@x" fails as malformed,
        // each with its own code.
        assertFails(type, SendMessageException.ADDRESS_NOT_APPROPRIATE_TOO_SHORT, () -> engine.sendMessage(bob, none, "Hi", "text"));
        engine.getSettings().setUserEmailAddress("bad@@x");
        assertFails(type, SendMessageException.ADDRESS_NOT_APPROPRIATE, () -> engine.sendMessage(bob, none, "Hi", "text"));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void getMsgFoldersListsTopLevelFoldersAndTheirChildren() throws Exception {
        // GreenMail separates folder levels with ".", so INBOX.Work.Deep lies two levels below
        // INBOX and is left out of the listing.
        greenMail.getManagers().getImapHostManager().createMailbox(bob, "INBOX.Work");
        greenMail.getManagers().getImapHostManager().createMailbox(bob, "INBOX.Work.Deep");
        assertEquals(List.of("INBOX", "INBOX.Work"), List.of(connected("imap").getMsgFolders()));
        // POP3 offers only INBOX.
        assertEquals(List.of("INBOX"), List.of(connected("pop3").getMsgFolders()));
    }

    @Test
    public void getMsgHeadersMergesLaterCalls() throws Exception {
        for (String protocol : new String[] {"imap", "pop3"}) {
            deliver("one", "text");
            deliver("two", "text");
            Engine engine = connected(protocol);
            MessageHeader h = engine.getMsgHeaders("INBOX")[0];
            assertEquals("one", h.getSubject());
            assertEquals("alice@localhost", h.getFrom());
            assertEquals("bob@localhost", h.getTo());
            assertEquals("alice@localhost", h.getReplyTo());
            assertEquals("INBOX", h.getContainingFolder());
            // Only checked to be present, because the uid format depends on the protocol.
            assertNotNull(h.getUid());
            assertTrue(h.getSize() > 0);
            // Delivered after the first listing, and message 1 is deleted before the second. The
            // second listing must therefore add the new mail and drop the deleted one, renumbered
            // to ids 1 and 2.
            deliver("three", "text");
            engine.deleteMessage(1, "INBOX");
            assertEquals(protocol, List.of("two", "three"), subjects(engine.getMsgHeaders("INBOX")));
            // Empties bob's mailbox so the next protocol starts from nothing.
            greenMail.purgeEmailFromAllMailboxes();
        }
    }

    @Test
    public void getMessageSplitsBodyAndAttachments() throws Exception {
        for (String protocol : new String[] {"imap", "pop3"}) {
            MimeBodyPart text = new MimeBodyPart();
            // Its CRLF line ending is expected back as a plain LF in the body.
            text.setText("line1\r\nline2");
            MimeBodyPart inner = new MimeBodyPart();
            MimeMessage forwarded = new MimeMessage((Session) null);
            forwarded.setText("inner");
            inner.setContent(forwarded, "message/rfc822");
            MimeBodyPart nested = new MimeBodyPart();
            // The forwarded message is wrapped in a nested multipart. Its text "inner" is expected
            // in the body, right after the first part's text, and not as an attachment.
            nested.setContent(new MimeMultipart(inner));
            MimeBodyPart table = new MimeBodyPart();
            table.setDataHandler(new DataHandler(new ByteArrayDataSource("a;b\n1;2".getBytes(), "application/octet-stream")));
            table.setFileName("table.csv");
            // Three parts, of which only the named table.csv counts as an attachment.
            deliver("parts", new MimeMultipart(text, nested, table));
            Engine engine = connected(protocol);
            bmail.classes.Message m = engine.getMessage(1, "INBOX");
            assertEquals(protocol, "line1\nline2inner", m.getBody());
            assertEquals("parts", m.getMessageHeader().getSubject());
            Attachment[] attachments = m.getAttachments();
            assertEquals(1, attachments.length);
            assertEquals("table.csv", attachments[0].getFileName());
            // The attachment content comes back as an InputStream holding the raw bytes.
            assertEquals(protocol, "a;b\n1;2", new String(((InputStream) attachments[0].getContent()).readAllBytes()));
            // With one message in the folder, id 2 is out of range.
            assertFails(GetMessageException.class, GetMessageException.MESSAGE_ID_OUTOFBOUND, () -> engine.getMessage(2, "INBOX"));
            assertFails(FolderNotExistsException.class, FolderNotExistsException.MESSAGE_GET_FOLDER_OPEN, () -> engine.getMessage(1, "Nope"));
            greenMail.purgeEmailFromAllMailboxes();
        }
    }

    @Test
    public void deleteMessageRemovesItFromTheServer() throws Exception {
        for (String protocol : new String[] {"imap", "pop3"}) {
            deliver("one", "text");
            deliver("two", "text");
            Engine engine = connected(protocol);
            engine.deleteMessage(1, "INBOX");
            assertEquals(protocol, 1, greenMail.getReceivedMessages().length);
            assertEquals("two", greenMail.getReceivedMessages()[0].getSubject());
            // After one of two messages was deleted, id 2 no longer exists.
            assertFails(DeleteMessageException.class, DeleteMessageException.MESSAGE_ID_OUTOFBOUND, () -> engine.deleteMessage(2, "INBOX"));
            greenMail.purgeEmailFromAllMailboxes();
        }
    }

    @Test
    public void foldersAreManagedUnderTheRootFolder() throws Exception {
        Engine engine = connected("imap");
        // Relative to the default root, so this creates INBOX.Work, which the next line then makes
        // the root.
        engine.createFolder("Work");
        engine.setRootFolder("INBOX.Work");
        engine.createFolder("Sub");
        assertNotNull(greenMail.getManagers().getImapHostManager().getFolder(bob, "INBOX.Work.Sub"));
        engine.setRootFolder("INBOX");
        // Renaming moves the subfolder along: INBOX.Done.Sub exists afterwards.
        engine.renameFolder("Work", "Done");
        assertNull(greenMail.getManagers().getImapHostManager().getFolder(bob, "INBOX.Work"));
        assertNotNull(greenMail.getManagers().getImapHostManager().getFolder(bob, "INBOX.Done.Sub"));
        assertTrue(engine.deleteFolder("Done", true));
        assertNull(greenMail.getManagers().getImapHostManager().getFolder(bob, "INBOX.Done"));
    }

    @Test
    public void folderErrors() throws Exception {
        Engine engine = connected("imap");
        assertFails(FolderNotExistsException.class, FolderNotExistsException.FOLDER_DELETION_FOLDER_DELETE, () -> engine.deleteFolder("Nope", true));
        assertFails(FolderNotExistsException.class, FolderNotExistsException.FOLDER_RENAME_FOLDER_RENAME, () -> engine.renameFolder("Nope", "Other"));
        // POP3 has no folders to create, so the request fails.
        assertFails(CreateFolderException.class, CreateFolderException.FOLDER_CREATION_NOT_SUCCEED, () -> connected("pop3").createFolder("Work"));
    }

    @Test
    public void watcherReportsNewAndRemovedMailAndEndsQuietly() throws Exception {
        // Runs POP3 first, then IMAP, clearing the events before each round.
        for (String protocol : new String[] {"pop3", "imap"}) {
            events.clear();
            deliver("one", "text");
            Engine engine = engine(settings(protocol));
            // A 1-second interval so the watcher runs several times during the test.
            engine.setCheckInterval(1);
            engine.connect();
            // Headers are read once before the second delivery.
            engine.getMsgHeaders("INBOX");
            deliver("two", "text");
            await("added");
            Thread.sleep(500);
            engine.deleteMessage(1, "INBOX");
            await("removed");
            // At the 1-second interval, at least one more check runs before disconnect.
            Thread.sleep(1500);
            engine.disconnect();
            // Gives a check that is still running time to report a cerror, which must not appear.
            Thread.sleep(500);
            assertFalse(protocol + " " + events, events.toString().contains("cerror"));
            greenMail.purgeEmailFromAllMailboxes();
        }
    }

    @Test
    public void checkIntervalIsInSeconds() throws Exception {
        deliver("one", "text");
        Engine engine = engine(settings("pop3"));
        // With the interval read as seconds, 30 leaves no check within the 2-second wait. If the
        // value were taken as milliseconds, the new mail would already have produced an "added"
        // event.
        engine.setCheckInterval(30);
        engine.connect();
        engine.getMsgHeaders("INBOX");
        deliver("two", "text");
        Thread.sleep(2000);
        assertEquals(Collections.emptyList(), events);
    }
}
