/*
 * Configures an Engine from the five arguments and sends one message from the user's own address
 * to itself. It then polls the inbox until the header count changes, and prints the folders, every
 * header, and the body and attachment names of the last message. The listeners are added before
 * connect, so send results and watcher events are printed as they arrive. The count read right
 * after connecting is the baseline that the polling loop compares against.
 */
import bmail.Engine;
import bmail.classes.Attachment;
import bmail.classes.MailSettings;
import bmail.classes.Message;
import bmail.classes.MessageHeader;
import bmail.listeners.MessageListener;
import bmail.listeners.SendStatusListener;

/**
 * Sends a short message to the user's own address and reads it back, the way a mail client uses
 * bmail. Arguments: protocol (imap, pop3, imaps or pop3s), host, user name, password, e-mail
 * address. The ports are those of GreenMail's test setup; the README tells how to run it.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: Example imap|pop3|imaps|pop3s host user password address");
            // Stops before any use of args, which would throw with fewer than five arguments; exit
            // status 2 marks wrong usage.
            System.exit(2);
        }
        // "pop3" and "pop3s" both start with "pop3" and get ports 3110 and 3995; any other
        // protocol gets the IMAP ports 3143 and 3993.
        boolean pop3 = args[0].startsWith("pop3");
        MailSettings settings = new MailSettings();
        settings.setIncomingServerMailProtocol(args[0]);
        settings.setIncomingServerName(args[1]);
        settings.setIncomingServerUsername(args[2]);
        settings.setIncomingServerPassword(args[3]);
        settings.setIncomingServerPort(pop3 ? 3110 : 3143);
        settings.setIncomingSecureServerPort(pop3 ? 3995 : 3993);
        // Outgoing mail uses the same host, user name and password as incoming mail.
        settings.setSMTPServerName(args[1]);
        settings.setSMTPServerUsername(args[2]);
        settings.setSMTPServerPassword(args[3]);
        settings.setSMTPServerPort(3025);
        settings.setUserEmailAddress(args[4]);

        Engine engine = new Engine(settings);
        engine.addSendStatusListener(new SendStatusListener() {
            public void sent() { System.out.println("sent"); }
            public void error(Exception e) { System.out.println("send failed: " + e); }
        });
        engine.addMessageListener(new MessageListener() {
            public void messageAdded() { System.out.println("new mail"); }
            public void messageRemoved() { System.out.println("mail removed"); }
            public void cerror(Exception e) { System.out.println("watch failed: " + e); }
        });

        engine.connect();
        int before = engine.getMsgHeaders("INBOX").length;
        engine.sendMessage(new String[] {args[4]}, new String[0], "Hello from bmail", "This message went out over SMTP\nand came back over " + args[0] + ".");
        for (String folder : engine.getMsgFolders())
            System.out.println("folder: " + folder);

        MessageHeader[] headers = engine.getMsgHeaders("INBOX");
        // Polls at most 50 times, 200 ms apart, which is about 10 seconds, and stops once the
        // count differs from the baseline; if it never changes, the last list read is used.
        for (int i = 0; i < 50 && headers.length == before; i++) {
            Thread.sleep(200);
            headers = engine.getMsgHeaders("INBOX");
        }
        for (MessageHeader h : headers)
            System.out.println("header: " + h.getId() + " | " + h.getDate() + " | " + h.getFrom() + " | " + h.getSubject());

        // Takes the last header as the newest message; with an empty inbox the index is -1 and the
        // array access throws.
        Message newest = engine.getMessage(headers[headers.length - 1].getId(), "INBOX");
        System.out.println("body: " + newest.getBody());
        for (Attachment a : newest.getAttachments())
            System.out.println("attachment: " + a.getFileName());
        engine.disconnect();
    }
}
