/*
 * Wraps JavaMail to send plain-text mail over SMTP, read an IMAP or POP3 mailbox (plain or
 * secure), list and manage folders, and watch INBOX for changes. connect must succeed before any
 * folder, header or message call, because they all work through the store it opens; storeSettings
 * feeds both connect and sendMessage. getMsgHeaders keeps header arrays in hdrs and, on later
 * calls, fetches only messages whose UIDs are new, dropping those that vanished. The POP3 polling
 * thread and the IMAP count listener started by connect call getMsgHeaders("INBOX") and notify the
 * message listeners. Sending runs on its own thread and reports through the send status listeners.
 */
package bmail;

import bmail.classes.Attachment;
import bmail.classes.Authentic;
import bmail.classes.MailSettings;
import bmail.classes.MessageHeader;
import bmail.exceptions.BMailException;
import bmail.exceptions.ConnectionException;
import bmail.exceptions.CreateFolderException;
import bmail.exceptions.DeleteFolderException;
import bmail.exceptions.DeleteMessageException;
import bmail.exceptions.FolderNotExistsException;
import bmail.exceptions.FolderStateException;
import bmail.exceptions.GetMessageException;
import bmail.exceptions.GetMsgFoldersException;
import bmail.exceptions.GetMsgHeadersException;
import bmail.exceptions.RenameFolderException;
import bmail.exceptions.SendMessageException;
import bmail.listeners.MessageListener;
import bmail.listeners.SendStatusListener;

import com.sun.mail.imap.IMAPFolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.mail.AuthenticationFailedException;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.IllegalWriteException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.MethodNotSupportedException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.event.MessageCountEvent;
import javax.mail.event.MessageCountListener;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * The Engine class implements low level mail functionality (sending,receiving,managing mail folders),
 * uses Java Mail.
 */
public class Engine implements Bmail {

	/**
	 * Protocol names passed to Session.getStore and used inside the mail.<protocol>.* property
	 * keys; the startsWith checks below make "imap" match "imaps" too, and "pop3" match "pop3s".
	 */
	public static final String IMAP_PROTOCOL = "imap";

	public static final String IMAP_SECURE_PROTOCOL = "imaps";

	public static final String POP3_PROTOCOL = "pop3";

	public static final String POP3_SECURE_PROTOCOL = "pop3s";

	/**
	 * Class name that connect sets as mail.<protocol>.socketFactory.class for protocols ending in
	 * "s"; JavaMail loads the socket factory by this name.
	 */
	public static final String SSL_FACTORY = "bmail.ssl.DummySSLSocketFactory";

	/**
	 * Built anew by each connect from the system properties, with no authenticator; the incoming
	 * credentials go to store.connect instead.
	 */
	private Session recvSession;

	/**
	 * Null until connect succeeds; folder, header and message methods all dereference it, so
	 * connect must come first.
	 */
	Store store;

	/**
	 * Engine's own copy, filled field by field by storeSettings; getSettings hands out this same
	 * object, so changes made through it apply to later sends and connects.
	 */
	private MailSettings settings = new MailSettings();

	/**
	 * Prefix used only by createFolder, deleteFolder and renameFolder, joined with "." to the
	 * given name, e.g. "INBOX" and "Work" give "INBOX.Work"; other methods take full folder names
	 * as given.
	 */
	private String rootFolder = "INBOX";

	/**
	 * Cache of header arrays from getMsgHeaders. It is read and replaced by callers, by the POP3
	 * polling thread and by the IMAP event listener, so getMsgHeaders is synchronized.
	 */
	ArrayList hdrs=new ArrayList();

	/**
	 * Vector so add and remove are synchronized; the send thread reads it by index when a send
	 * ends.
	 */
	Vector sendStatusListeners = new Vector();

	/**
	 * Read by index from the POP3 polling thread, the IMAP watcher thread and the IMAP count
	 * listener.
	 */
	Vector messageListeners = new Vector();

	/**
	 * Milliseconds between mailbox checks; the watcher threads read it at every sleep, so
	 * setCheckInterval applies from the next cycle.
	 */
	int checkinterval=5000;

	/**
	 * Current watcher thread; connect and disconnect interrupt it before closing the store.
	 */
	private Thread checkThread;

	/**
	 * Subject put into headers when reading the subject throws NullPointerException.
	 */
	private final String defaultSubject = "nincs tárgy";

	/**
	 * Target put into headers when the message has no TO recipients, so indexing the null array
	 * throws NullPointerException.
	 */
	private final String defaultTo = "";

	/**
	 * Sender put into headers when the message has no From address and indexing fails the same
	 * way.
	 */
	private final String defaultFrom = "";

	/**
	 * Only copies the settings and registers a JSSE provider; no connection is made, so connect
	 * must follow before reading mail.
	 */
	public Engine(MailSettings _settings) {

		// used for the extreme mime headers a Java Mail cannot handle
		System.setProperty("mail.mime.decodetext.strict", "false");

		// Values are copied into the engine's own MailSettings, so later setter calls on the
		// caller's object are not seen.
		storeSettings(_settings);

		// Registers the provider for the whole JVM; Security.addProvider returns -1 and changes
		// nothing when a provider of that name is already installed, so building several engines
		// is harmless.
		Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());

	}

	/**
	 * decode the name of recepients/senders, using the default
	 * charset where the charset is given as x-unknown.
	 * @param s
	 * @throws UnsupportedEncodingException
	 */
	private String mimeDecode(String s)
			throws UnsupportedEncodingException
	{
		// Rewrites the first "=?x-unknown?" charset label into the MIME name of the default Java
		// charset, e.g. with UTF-8 "=?x-unknown?Q?Abc?=" becomes "=?UTF-8?Q?Abc?=", so decodeText
		// can resolve it; later occurrences are left as they are.
		int i;
		if ((i= s.indexOf("=?x-unknown?")) != -1)
			s=s.substring(0,i)+"=?"
					+ MimeUtility.mimeCharset(
					MimeUtility.getDefaultJavaCharset())+ "?"
					+ s.substring(i+"=?x-unknown?".length());
		// decodeText turns encoded words back into text; the non-strict setting made in the
		// constructor lets it also decode words embedded inside other text.
		return MimeUtility.decodeText(s);
	}

	/**
	 * Encodes every element in place, so the caller's array is changed; a null array returns at
	 * once and null elements stay null.
	 */
	private void mimeEncode(String[] s)
	{
		if (s == null)
			return;
		for (int i=0;i<s.length;i++)
			s[i]=mimeEncode(s[i]);
	}

	/**
	 * Only the display name before '<' is encoded; a string without '<' comes back unchanged, and
	 * a null comes back as null.
	 */
	private String mimeEncode(String s)
	{
		if (s==null) return null;
		int i=0;
		if ((i=s.indexOf('<')) == -1)
			return(s);
		try
		{
			s = MimeUtility.encodeWord(s.substring(0,i).trim())+s.substring(i);
		} catch (UnsupportedEncodingException e)
		{}
		return(s);
	}

	/**
	 * This is the method which actually sends mail to someone
	 * @param _toList
	 * @param _ccList
	 * @param _subject
	 * @param _message
	 */
	public void sendMessage(
		final String[] _toList,
		final String[] _ccList,
		String _subject,
		String _message)
		throws SendMessageException {
		// _toList and _ccList must be non-null (an empty cc array is fine); their display names
		// are encoded in place before parsing.
		mimeEncode(_toList);
		mimeEncode(_ccList);
		// A fresh Properties and Session on every send, so changed SMTP settings take effect on
		// the next call without reconnecting.
		Properties props = new Properties();

		Date d = new Date();

		InternetAddress from[] = new InternetAddress[1];
		// Arrays are sized to the input lists; empty entries are skipped below, so only the first
		// n slots get filled.
		InternetAddress to[] = new InternetAddress[_toList.length];
		InternetAddress cc[] = new InternetAddress[_ccList.length];

		props.put("mail.smtp.host", settings.getSMTPServerName());
		props.put("mail.smtp.port", "" + settings.getSMTPServerPort());
		// SMTP authentication is always requested and STARTTLS is enabled, using the stored SMTP
		// username and password.
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.user", settings.getSMTPServerUsername());

		// Session.getInstance rather than the default session, so each send uses its own
		// properties; the Authentic object is the Authenticator that supplies the SMTP
		// credentials.
		Session session =
			Session.getInstance(
				props,
				new Authentic(
					settings.getSMTPServerUsername(),
					settings.getSMTPServerPassword()));

		final Message message = new MimeMessage(session);

		String userAddress=mimeEncode(settings.getUserEmailAddress());
		if (userAddress.length()<5)
			throw(new SendMessageException("Your e-mail address is not in appropriate format, please set your e-mail address at the settings menu.",
				null,SendMessageException.ADDRESS_NOT_APPROPRIATE_TOO_SHORT));
		try {
			// from[0] is later used as the Reply-To; setFrom parses the same string again into its
			// own InternetAddress.
			from[0] =
				new InternetAddress(userAddress);
		} catch (AddressException e) {
			throw(new SendMessageException("Your e-mail address is not in appropriate format.", e, SendMessageException.ADDRESS_NOT_APPROPRIATE));
		}

		// Each setter's failure is mapped to its own SendMessageException code, so callers can
		// tell which step of building the message failed.
		try {
			message.setFrom(new InternetAddress(userAddress));
		} catch (IllegalWriteException e) {
			throw (
				new SendMessageException(
					"The underlying implementation does not support modification of existing values.",
					e,SendMessageException.ILLEGALWRITE_SET_FROM));
		} catch (MessagingException e) {
			throw (
				new SendMessageException("Error setting sender address.", e,SendMessageException.MESSAGING_ERROR_SET_FROM));
		}

		try {
			message.setReplyTo(from);
		} catch (IllegalWriteException e) {
			throw (
				new SendMessageException(
					"The underlying implementation does not support modification of existing values.",
					e,SendMessageException.ILLEGALWRITE_SET_REPLYTO));
		} catch (MethodNotSupportedException e) {
			throw (
				new SendMessageException(
					"The underlying implementation does not support setting this attribute.",
					e,SendMessageException.METHOD_NOT_SUPPORTED_SET_REPLYTO));
		} catch (MessagingException e) {
			throw (new SendMessageException("Error setting reply address.", e,SendMessageException.MESSAGING_ERROR_SET_REPLYTO));
		}

		// Checked on the raw list length; a list holding only empty strings passes, and the loop
		// below then leaves n at 0.
		if (_toList.length<1) {
			throw (new SendMessageException("No recepient adresses set.",null,SendMessageException.NO_RECIPIENTS_SET));
		}

		// i walks the input and n counts the parsed addresses; the error text uses i+1, so it
		// counts empty entries too, e.g. a bad third entry reports "The 3. recipient".
		int i=0;
		int n=0;
		for (;i< _toList.length;i++) {
			// Empty entries are skipped, so only the parsed addresses are set.
			if (_toList[i].length()>0)
			try {
				to[n++] = new InternetAddress(_toList[i]);
			} catch (AddressException e) {
				throw (
					new SendMessageException(
						"The "+(i+1)+". recipient address is in not appropiate format.", e,SendMessageException.RECEPIENT_ADDRESS_NOT_APPROPRIATE));
			}
		}

		try {
			message.setRecipients(Message.RecipientType.TO, java.util.Arrays.copyOf(to, n));
		} catch (IllegalWriteException e) {
			throw (
				new SendMessageException(
					"The underlying implementation does not support modification of existing values.",
					e,SendMessageException.ILLEGALWRITE_SET_RECIPIENTS));
		} catch (MessagingException e) {
			throw (new SendMessageException("Error setting recipients addresses.", e,SendMessageException.MESSAGING_ERROR_SET_RECIPIENTS));
		}

		// CC is set only when the list has entries; n is reset because it still holds the TO
		// count.
		if (_ccList.length > 0) {
			n=0;
			for (int j = 0; j < _ccList.length; j++) {
				if (_ccList[j].length()>0)
				try {
					cc[n++] = new InternetAddress(_ccList[j]);
				} catch (AddressException e) {
					throw (
						new SendMessageException(
							"The "+(j+1)+". copy address is in not appropiate format", e,SendMessageException.RECEPIENT_ADDRESS_NOT_APPROPRIATE));
				}
			}
			try {
				message.setRecipients(Message.RecipientType.CC, java.util.Arrays.copyOf(cc, n));
			} catch (IllegalWriteException e) {
				throw (
					new SendMessageException(
						"The underlying implementation does not support modification of existing values.",
						e,SendMessageException.ILLEGALWRITE_SET_COPY));
			} catch (MessagingException e) {
				throw (new SendMessageException("Error setting copy addresses", e,SendMessageException.MESSAGING_ERROR_SET_COPY));
			}
		}

		try {
			message.setSubject(_subject);
		} catch (IllegalWriteException e) {
			throw (
				new SendMessageException(
					"The underlying implementation does not support modification of existing values.",
					e,SendMessageException.ILLEGALWRITE_SET_SUBJECT));
		} catch (MessagingException e) {
			throw (new SendMessageException("Error setting subject", e,SendMessageException.MESSAGING_ERROR_SET_SUBJECT));
		} catch (NullPointerException e) {
			throw (new SendMessageException("No subject.",e,SendMessageException.NO_SUBJECT_SET));
		}

		try {
			// d was taken when sendMessage started, so the sent date is when the message was
			// built, not when the background thread transmits it.
			message.setSentDate(d);
		} catch (IllegalWriteException e) {
			throw (
				new SendMessageException(
					"The underlying implementation does not support modification of existing values.",
					e,SendMessageException.ILLEGALWRITE_SET_DATE));
		} catch (MessagingException e) {
			throw (new SendMessageException("Error setting date.", e,SendMessageException.MESSAGING_ERROR_SET_DATE));
		}

		try {
			// setText makes a single text/plain body; there is no way to add attachments here.
			message.setText(_message);
		} catch (MessagingException e) {
			throw (new SendMessageException("Error setting message text.", e,SendMessageException.MESSAGING_ERROR_SET_TEXT));
		} catch (NullPointerException e) {
			throw (new SendMessageException("No text.",e,SendMessageException.NO_TEXT_SET));
		}

		// Validation and building errors above are thrown synchronously; transmission happens on a
		// new thread, so sendMessage returns before delivery, and its outcome reaches callers only
		// through sent() or error(e).
		new Thread() {
			public void run() {
				try {
					// Transport.send connects with the SMTP properties and authenticator of the
					// message's session, sends to every recipient, and closes the connection.
					Transport.send(message);
					for (int i = 0; i < sendStatusListeners.size(); i++)
						((SendStatusListener) sendStatusListeners.get(i)).sent();
				} catch (Exception e) {
					for (int i = 0; i < sendStatusListeners.size(); i++)
						((SendStatusListener) sendStatusListeners.get(i)).error(e);
				}
			}
		}.start();

	}

	/**
	 * set the send status listener interface implementations
	 * @param _l
	 */
	public void addSendStatusListener(SendStatusListener _l) {
		// Nulls are ignored but duplicates are not, so a listener added twice is notified twice.
		if (_l!=null)
			sendStatusListeners.add(_l);
	}

	/**
	 * set the message listener interface implementations
	 * @param _l
	 */
	public void addMessageListener(MessageListener _l) {
		if (_l!=null)
			messageListeners.add(_l);
	}

	/**
	 * remove an implementation of message listener
	 * @param _l
	 */
	public void removeMessageListener(MessageListener _l) {
		// Vector.remove drops only the first equal entry; a listener not in the list leaves it
		// unchanged.
		messageListeners.remove(_l);
	}

	/**
	 * remove an implementation of send status listener
	 * @param l
	 */
	public void removeSendStatusListener(SendStatusListener l) {
		// Same first-occurrence removal as for message listeners.
		sendStatusListeners.remove(l);
	}

	/**
	 * store all settings of the mail settings interface
	 */
	public void storeSettings(MailSettings s) {
		//userEmailAddress
		settings.setUserEmailAddress(s.getUserEmailAddress());

		//SMTP
		settings.setSMTPServerName(s.getSMTPServerName());
		settings.setSMTPServerPassword(s.getSMTPServerPassword());
		settings.setSMTPServerPort(s.getSMTPServerPort());
		settings.setSMTPServerUsername(s.getSMTPServerUsername());

		//Incoming
		settings.setIncomingServerMailProtocol(s.getIncomingServerMailProtocol());
		settings.setIncomingServerName(s.getIncomingServerName());
		settings.setIncomingServerPassword(s.getIncomingServerPassword());
		settings.setIncomingServerUsername(s.getIncomingServerUsername());
		settings.setIncomingServerPort(s.getIncomingServerPort());
		settings.setIncomingSecureServerPort(s.getIncomingSecureServerPort());
	}

	/**
	 * return the settings set by storeSettings method
	 * @return settings
	 */
	public MailSettings getSettings() {
		// Returns the internal object itself, not a copy.
		return settings;
	}

	/**
	 * Get all top-level folder of an IMAP account or all children of our POP3 mailbox folder
	 * @return
	 */
	public String[] getMsgFolders() throws GetMsgFoldersException, FolderNotExistsException {

		// get the main folder
		Folder f = null;
		Folder folders[] = null;
		Folder subfolders[] = null;
		Vector foldervec = new Vector();

		// startsWith covers both imap and imaps; any other protocol takes the namespace branch.
		if (settings.getIncomingServerMailProtocol().startsWith(IMAP_PROTOCOL)) {

			try {
				// Lists the children of the store's default (root) folder as the top-level
				// entries.
				f = store.getDefaultFolder();
			}
			catch (IllegalStateException x) {
				throw(new GetMsgFoldersException("Store is not connected, cannot get default folder (IMAP).",x,GetMsgFoldersException.STORE_NOT_CONNECTED_IMAP));
			}
			catch (MessagingException mex) {
				throw(new GetMsgFoldersException("Default folder get. Exception: "+mex,mex,GetMsgFoldersException.MESSAGING_ERROR_DEFAULT_FOLDER_GET));
			}

			try {
				folders = f.list();
			}
			catch (javax.mail.FolderNotFoundException fne) {
				throw(new FolderNotExistsException("Default folder does not exsits (IMAP).",fne,FolderNotExistsException.FOLDER_LIST_GET_FOLDER_LIST));
			}
			catch (MessagingException mex) {
				throw(new GetMsgFoldersException("Folder list. Exception: "+mex,mex,GetMsgFoldersException.MESSAGING_ERROR_DEFAULT_FOLDER_LIST));
			}
		} else {
			try {
				// Non-IMAP protocols take the personal namespaces as the top-level entries
				// instead.
				folders = store.getPersonalNamespaces();
			}
			catch (IllegalStateException x) {
				throw(new GetMsgFoldersException("Store is not connected, cannot get namespace (POP3).",x,GetMsgFoldersException.STORE_NOT_CONNECTED_POP3));
			}
			catch (MessagingException mex) {
				throw(new GetMsgFoldersException("Namespace get. Exception: "+mex,mex,GetMsgFoldersException.MESSAGING_ERROR_NAMESPACE_GET));
			}
		}

		// Folder.toString gives the full name; empty names are skipped only for top-level entries,
		// e.g. a root named "" is left out while its children are still listed.
		for (int i=0;i<folders.length;i++) {
			if (folders[i].toString().length()>0)
				foldervec.add(folders[i].toString());

			try {
				// Only one level below each top-level folder is listed, e.g. INBOX with children
				// INBOX.A and INBOX.B, then Trash, yields ["INBOX", "INBOX.A", "INBOX.B",
				// "Trash"].
				subfolders = folders[i].list();
			}
			catch (javax.mail.FolderNotFoundException fne) {
				throw(new FolderNotExistsException("Folder listing. Folder does not exists.",fne,FolderNotExistsException.FOLDER_LIST_NAMESPACE_LIST));
			}
			catch (MessagingException mex) {
				// listing errors are ignored for POP3
				if (!((settings.getIncomingServerMailProtocol().equals(POP3_PROTOCOL))
				|| (settings.getIncomingServerMailProtocol().equals(POP3_SECURE_PROTOCOL))))
					throw(new GetMsgFoldersException("Folder listing error.",null,GetMsgFoldersException.MESSAGING_ERROR_DEFAULT_FOLDER_LIST));
				// On POP3 the listing failure is swallowed and the empty array makes the inner
				// loop add nothing.
				subfolders=new Folder[0];
			}

			for (int j=0;j<subfolders.length;j++) {
				foldervec.add(subfolders[j].toString());
			}
		}

		return (String[]) foldervec.toArray(new String[foldervec.size()]);
	}


	/**
	 * Get the message headers of an IMAP/POP3 mailbox folder
	 * @param _folder
	 * @return
	 */
	public synchronized MessageHeader[] getMsgHeaders(String _folder) throws GetMsgHeadersException, FolderStateException, FolderNotExistsException {
		Message messages[] = null;
		MessageHeader msgheaders[] = null;

		// user POP3
		if (settings.getIncomingServerMailProtocol().startsWith(POP3_PROTOCOL)) {

			// The cast relies on JavaMail's POP3 provider; its getUID gives the string UID used as
			// the cache key.
			com.sun.mail.pop3.POP3Folder pfolder=null;

			try {
				pfolder = (com.sun.mail.pop3.POP3Folder) store.getFolder(_folder);
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Folder get. Folder: "+_folder+" Exception: "+mex,mex,GetMsgHeadersException.POP3_MESSAGING_ERROR_FOLDER_GET));
			} catch (IllegalStateException x) {
				throw(new GetMsgHeadersException("Store is not connected. Cannot get folder: "+_folder,x, GetMsgHeadersException.POP3_STORE_NOT_CONNECTED));
			}

			try {
				// Opened read-write but closed with close(false) below, so nothing flagged for
				// deletion is removed by this call.
				pfolder.open(Folder.READ_WRITE);
			}
			catch (javax.mail.FolderNotFoundException fne) {
				throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.HEADERS_GET_POP3_FOLDER_OPEN));
			}
			catch (IllegalStateException x) {
				throw(new FolderStateException("Folder "+_folder+" is not in closed state.",x,FolderStateException.HEADERS_GET_POP3_FOLDER_OPEN_NOT_CLOSED));
			}
			catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Folder open. Folder: "+_folder+" Exception: "+mex,mex,GetMsgHeadersException.POP3_MESSAGING_ERROR_FOLDER_OPEN));
			}


			// Envelope, UID and content info (which carries the size) are fetched in one batch, so
			// dumpMessageHeader reads them without a server round trip per field.
			FetchProfile fp = new FetchProfile();
			fp.add(FetchProfile.Item.ENVELOPE);
			fp.add(UIDFolder.FetchProfileItem.UID);
			fp.add(FetchProfile.Item.CONTENT_INFO);
			try {
				messages = pfolder.getMessages();
			}
			catch (javax.mail.FolderNotFoundException fne) {
				throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.HEADERS_GET_POP3_MESSAGE_GET));
			}
			catch (IllegalStateException x) {
				throw(new FolderStateException("Folder "+_folder+" is not in opened state.",x,FolderStateException.HEADERS_GET_POP3_MESSAGE_GET_NOT_OPENED));
			}
			catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Message get. Folder: "+_folder+" Exception: "+mex, mex,GetMsgHeadersException.POP3_STORE_NOT_CONNECTED));
			}

			try {
				pfolder.fetch(messages,fp);
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Message fetch. Exception: "+mex,mex,GetMsgHeadersException.POP3_MESSAGING_ERROR_MESSAGE_FETCH));
			}

			// POP3 headers always live in slot 0 whatever folder name is given; an empty mailbox
			// stores nothing, so the next call builds from scratch again.
			if (hdrs.isEmpty()) {
				try {
					msgheaders=dumpMessageHeader(messages,_folder);
				} catch (GetMsgHeadersException ex) {
					throw(ex);
				}
				if (messages.length>0)
					hdrs.add(msgheaders);
			} else {


			// mmid maps each server UID to its current message number as a string; mmuid maps each
			// cached UID to its cached id.
			Map mmid=new HashMap();
			Map mmuid=new HashMap();

				for (int i = 0; i < messages.length; i++) {
					try {
						mmid.put(
									pfolder.getUID(messages[i]),
									"" + messages[i].getMessageNumber()
								);
					} catch (MessagingException x) {
						throw (new GetMsgHeadersException("UID get. Exception: "+x,x,GetMsgHeadersException.POP3_MESSAGING_ERROR_MESSAGE_UID_GET));
					}

				}

				MessageHeader keep[] = (MessageHeader[]) hdrs.get(0);
				for (int i=0;i<keep.length;i++)
					mmuid.put(keep[i].getUid(),""+keep[i].getId());

				// Set differences: onlymid holds UIDs new on the server, onlymuid holds UIDs gone
				// from it, e.g. cache {a,b,c} and server {b,c,d} give onlymid {d} and onlymuid
				// {a}.
				Set onlymid = new HashSet(mmid.keySet());
				Set onlymuid = new HashSet(mmuid.keySet());
				onlymid.removeAll(mmuid.keySet());
				onlymuid.removeAll(mmid.keySet());
				if ((onlymid.size()==0)&&(onlymuid.size()==0))
				{
					// Nothing changed, so the same cached array object is returned again.
					msgheaders=keep;
				}	else {
					// New length is cached + new - removed, e.g. 3 + 1 - 1 = 3; survivors keep
					// their cached order and are renumbered 1..k through setId, which changes
					// those header objects in place for anyone still holding the old array.
					MessageHeader nkeep[]=new MessageHeader[keep.length+onlymid.size()-onlymuid.size()];
					int nidx=0;
					for (int i=0;i<keep.length;i++)
						if (!onlymuid.contains(keep[i].getUid())) {
							nkeep[nidx++]=keep[i];
							nkeep[nidx-1].setId(nidx);
						}

					Iterator it = onlymid.iterator();
					// New headers fill the tail starting at idx0, e.g. 3 - 1 = 2 in the example
					// above, after b and c renumbered 1 and 2.
					int idx0 = nkeep.length-onlymid.size();



					// The message numbers of the new UIDs are gathered in HashSet iteration order,
					// so several new messages are appended in that order, not by number.
					Vector selector = new Vector();
					while (it.hasNext())
						selector.add(mmid.get(it.next()));
					String[] cselector = (String[]) selector.toArray(new String[onlymid.size()]);
					selector=null;
					int[] iselector = new int[cselector.length];
					for (int i=0;i<iselector.length;i++)
						iselector[i]=Integer.parseInt(cselector[i]);
					cselector=null;
					try {
						// Only the new messages are fetched; their ids come from dumpMessageHeader
						// as server message numbers, e.g. d at number 3 gets id 3.
						messages = pfolder.getMessages(iselector);
					}
					catch (javax.mail.FolderNotFoundException fne) {
						throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.HEADERS_GET_POP3_MESSAGE_GET_CHECK));
					}
					catch (IllegalStateException x) {
						throw(new FolderStateException("Folder "+_folder+" is not in opened state.",x,FolderStateException.HEADERS_GET_POP3_MESSAGE_GET_NOT_OPENED_CHECK));
					}
					catch (MessagingException mex) {
						throw(new GetMsgHeadersException("Message get. Folder: "+_folder+" Exception: "+mex, mex,GetMsgHeadersException.POP3_MESSAGING_ERROR_MESSAGE_GET_CHECK));
					}
					try {
						pfolder.fetch(messages,fp);
					} catch (MessagingException mex) {
						throw(new GetMsgHeadersException("Message fetch. Exception: "+mex,mex,GetMsgHeadersException.IMAP_MESSAGING_ERROR_MESSAGE_FETCH_CHECK));
					}
					try {
						msgheaders = dumpMessageHeader(messages,_folder);
					} catch (GetMsgHeadersException ex) {
						throw(ex);
					}
					for (int i=0;i<msgheaders.length;i++) {
						nkeep[idx0++]=msgheaders[i];
					}
					msgheaders=nkeep;
					// The merged array replaces the cache so the next call and the polling thread
					// compare against it.
					hdrs.set(0,msgheaders);
				}
			}
			try {
				pfolder.close(false);
			} catch (IllegalStateException x) {
				throw(new FolderStateException("Folder "+_folder+" is not in opened state.",x,FolderStateException.HEADERS_GET_POP3_FOLDER_CLOSE_NOT_OPENED));
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Folder close. Folder: "+_folder+" Exception: "+mex,mex,GetMsgHeadersException.POP3_MESSAGING_ERROR_FOLDER_CLOSE));
			}

			// The result may be the cached array itself, so callers share it with the cache and
			// with later setId renumbering.
			return msgheaders;
		}



		// user IMAP
		if (settings.getIncomingServerMailProtocol().startsWith(IMAP_PROTOCOL)) {

			// The cast relies on JavaMail's IMAP provider; its getUID gives a long UID per
			// message.
			com.sun.mail.imap.IMAPFolder ifolder=null;

			try {
				ifolder = (com.sun.mail.imap.IMAPFolder) store.getFolder(_folder);
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Folder get. Folder: "+_folder+" Exception: "+mex,mex,GetMsgHeadersException.IMAP_MESSAGING_ERROR_FOLDER_GET));
			} catch (IllegalStateException x) {
				throw(new GetMsgHeadersException("Store is not connected. Cannot get folder: "+_folder,x,GetMsgHeadersException.IMAP_STORE_NOT_CONNECTED));
			}

			try {
				// As in the POP3 branch, read-write but closed with close(false), so nothing is
				// expunged here.
				ifolder.open(IMAPFolder.READ_WRITE);
			}
			catch (javax.mail.FolderNotFoundException fne) {
				throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.HEADERS_GET_IMAP_FOLDER_OPEN));
			}
			catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Folder open. Folder: "+_folder+" Exception: "+mex,mex,GetMsgHeadersException.IMAP_MESSAGING_ERROR_FOLDER_OPEN));
			}


			FetchProfile fp = new FetchProfile();
			fp.add(FetchProfile.Item.ENVELOPE);
			fp.add(UIDFolder.FetchProfileItem.UID);
			fp.add(FetchProfile.Item.CONTENT_INFO);
			try {
				messages = ifolder.getMessages();
			}
			catch (javax.mail.FolderNotFoundException fne) {
				throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.HEADERS_GET_IMAP_MESSAGE_GET));
			}
			catch (IllegalStateException x) {
				throw(new FolderStateException("Folder "+_folder+" is not in opened state.",x,FolderStateException.HEADERS_GET_IMAP_MESSAGE_GET_NOT_OPENED));
			}
			catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Message get. Folder: "+_folder+" Exception: "+mex, mex,GetMsgHeadersException.IMAP_MESSAGING_ERROR_MESSAGE_GET));
			}
			try {
				ifolder.fetch(messages, fp);
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Message fetch. Exception: "+mex, mex,GetMsgHeadersException.IMAP_MESSAGING_ERROR_MESSAGE_FETCH));
			}


			// Unlike POP3, IMAP keeps one cached array per folder in hdrs; this branch runs only
			// while the cache holds nothing at all.
			if (hdrs.isEmpty()) {
				try {
					msgheaders=dumpMessageHeader(messages,_folder);
				} catch (GetMsgHeadersException ex) {
					throw(ex);
				}
				if (messages.length>0)
					hdrs.add(msgheaders);
			} else {
				// Finds the cached array whose first header names this folder; stored arrays are
				// never empty, so the first element exists, and break leaves i below hdrs.size()
				// when a match is handled.
				int i=0;
				for (;i<hdrs.size();i++)
					if (((MessageHeader[])hdrs.get(i)).length>=1)
						if (((MessageHeader[])hdrs.get(i))[0].getContainingFolder().equals(_folder))
				{

					Map mmid=new HashMap();
					Map mmuid=new HashMap();

					for (int j = 0; j < messages.length; j++) {
						try {
							// UIDs become decimal strings as map keys, e.g. UID 42 becomes "42".
							mmid.put(
										Long.toString(ifolder.getUID(messages[j])),
										"" + messages[j].getMessageNumber()
									);
						} catch (MessagingException x) {
							throw (new GetMsgHeadersException("UID get. Exception: "+x,x,GetMsgHeadersException.IMAP_MESSAGING_ERROR_MESSAGE_UID_GET));
						}

					}

					MessageHeader keep[] = (MessageHeader[]) hdrs.get(i);
					for (int j=0;j<keep.length;j++)
						mmuid.put(keep[j].getUid(),""+keep[j].getId());

					// Same add/remove difference and merge as in the POP3 branch, written back to
					// slot i instead of slot 0.
					Set onlymid = new HashSet(mmid.keySet());
					Set onlymuid = new HashSet(mmuid.keySet());
					onlymid.removeAll(mmuid.keySet());
					onlymuid.removeAll(mmid.keySet());
					if ((onlymid.size()==0)&&(onlymuid.size()==0))
					{
						msgheaders=keep;
					}	else {
						MessageHeader nkeep[]=new MessageHeader[keep.length+onlymid.size()-onlymuid.size()];
						int nidx=0;
						for (int j=0;j<keep.length;j++)
							if (!onlymuid.contains(keep[j].getUid())) {
								nkeep[nidx++]=keep[j];
								nkeep[nidx-1].setId(nidx);
							}

						Iterator it = onlymid.iterator();
						int idx0 = nkeep.length-onlymid.size();



						Vector selector = new Vector();
						while (it.hasNext())
							selector.add(mmid.get(it.next()));
						String[] cselector = (String[]) selector.toArray(new String[onlymid.size()]);
						selector=null;
						int[] iselector = new int[cselector.length];
						for (int j=0;j<iselector.length;j++)
							iselector[j]=Integer.parseInt(cselector[j]);
						cselector=null;
						try {
							messages = ifolder.getMessages(iselector);
						}
						catch (javax.mail.FolderNotFoundException fne) {
							throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.HEADERS_GET_IMAP_MESSAGE_GET_CHECK));
						}
						catch (IllegalStateException x) {
							throw(new FolderStateException("Folder "+_folder+" is not in opened state.",x,FolderStateException.HEADERS_GET_IMAP_MESSAGE_GET_NOT_OPENED_CHECK));
						}
						catch (MessagingException mex) {
							throw(new GetMsgHeadersException("Message get. Folder: "+_folder+" Exception: "+mex, mex,GetMsgHeadersException.IMAP_MESSAGING_ERROR_MESSAGE_GET_CHECK));
						}
						try {
							ifolder.fetch(messages,fp);
						} catch (MessagingException mex) {
							throw(new GetMsgHeadersException("Message fetch. Exception: "+mex,mex,GetMsgHeadersException.IMAP_MESSAGING_ERROR_MESSAGE_FETCH_CHECK));
						}
						try {
							msgheaders = dumpMessageHeader(messages,_folder);
						} catch (GetMsgHeadersException ex) {
							throw(ex);
						}
						for (int j=0;j<msgheaders.length;j++) {
							nkeep[idx0++]=msgheaders[j];
						}
						msgheaders=nkeep;
						hdrs.set(i,msgheaders);
					}
					break;
				}
				// No cached array matched, so the folder is new to the cache; headers are appended
				// only when it has messages, so empty folders are rebuilt on every call.
				if (i==hdrs.size()) {
					try {
						msgheaders=dumpMessageHeader(messages,_folder);
					} catch (GetMsgHeadersException ex) {
						throw(ex);
					}
					if (messages.length>0)
						hdrs.add(msgheaders);
				}
			}

			try {
				ifolder.close(false);
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Folder close. Folder: "+_folder+" Exception: "+mex,mex,GetMsgHeadersException.IMAP_MESSAGING_ERROR_FOLDER_CLOSE));
			}

			return msgheaders;
		}

		// Reached for any protocol starting with neither "pop3" nor "imap".
		return null;
	}




	/**
	 * This method returns a message by its msg number
	 * @param _id
	 * @return
	 */
	public bmail.classes.Message getMessage(int _id, String _folder)
		throws GetMessageException, FolderStateException, FolderNotExistsException {
							   // _id is a JavaMail message number, starting at 1, such as the ids
							   // in the headers from getMsgHeaders.
							   Folder folder = null;

		Message message=null;
		bmail.classes.Message mail=null;
		String content="";
		Object attachments[]=null;
		String[] attachmentsFilenames;
		Vector attachmentsVec=new Vector();
		Vector attachmentsFilenamesVec=new Vector();

		String subject="";
		java.util.Date date=null;
		String from="";
		String target="";
		String replyto="";


		try {
			folder = store.getFolder(_folder);
		} catch (IllegalStateException x) {
			throw(new GetMessageException("Store is not connected. Cannot get folder: "+_folder,x, GetMessageException.STORE_NOT_CONNECTED));
		} catch (MessagingException mex) {
			throw(new GetMessageException("Message get. Folder: "+_folder+" Message: "+_id+" Exception: "+mex, mex,GetMessageException.MESSAGING_ERROR_FOLDER_GET));
		}

		try {
			// Opened read-write; on IMAP, reading the body can mark the message as seen on the
			// server.
			folder.open(Folder.READ_WRITE);
		}
		catch (javax.mail.FolderNotFoundException fne) {
			throw(new FolderNotExistsException("Folder "+_folder+" does not exist.",fne,FolderNotExistsException.MESSAGE_GET_FOLDER_OPEN));
		}
		catch (MessagingException mex) {
			throw(new GetMessageException("Message get. Folder: "+_folder+" Message: "+_id+" Exception: "+mex, mex,GetMessageException.MESSAGING_ERROR_FOLDER_OPEN));
		}
		catch (IllegalStateException x) {
			throw(new FolderStateException("Folder "+_folder+" is not closed.",x,FolderStateException.MESSAGE_GET_FOLDER_OPEN_NOT_CLOSED));
		}


		try {
			// Numbers below 1 or above the message count raise IndexOutOfBoundsException, reported
			// as MESSAGE_ID_OUTOFBOUND.
			message = folder.getMessage(_id);
		}
		catch (javax.mail.FolderNotFoundException fne) {
			throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.MESSAGE_GET_MESSAGE_GET));
		}
		catch (IllegalStateException x) {
			throw(new FolderStateException("Folder "+_folder+" is not opened.",x,FolderStateException.MESSAGE_GET_MESSAGE_GET_NOT_OPENED));
		}
		catch (IndexOutOfBoundsException iose) {
			throw(new GetMessageException("Message number "+_id+" out of range.",iose,GetMessageException.MESSAGE_ID_OUTOFBOUND));
		}
		catch (MessagingException mex) {
			throw(new GetMessageException("Message get. Folder: "+_folder+" Message: "+_id+" Exception: "+mex, mex,GetMessageException.MESSAGING_ERROR_MESSAGE_GET));
		}

		try {
			// dumpMessage fills both vectors together, one filename and one content object per
			// attachment part, so their indexes line up.
			content = dumpMessage(message,attachmentsFilenamesVec,attachmentsVec);
		} catch (GetMessageException ex) {
			throw(ex);
		}

		attachments=attachmentsVec.toArray();
		attachmentsFilenames=(String[])attachmentsFilenamesVec.toArray(new String[attachmentsFilenamesVec.size()]);
		String[] decodedFilenames=new String[attachmentsFilenames.length];

		// A part with no filename gives null, which makes mimeDecode throw; the empty catch and
		// the finally then store "", as they do for any failed decode.
		for (int i=0;i<decodedFilenames.length;i++)
		{
			try {
				decodedFilenames[i]=mimeDecode(attachmentsFilenames[i]);
			} catch (Exception e) {

			}	finally {
				if (decodedFilenames[i]==null) decodedFilenames[i]="";
			}
		}
		attachmentsFilenames=decodedFilenames;

		// Each Attachment pairs the decoded name with the object getContent returned for that
		// part, whose type depends on the part's MIME type.
		bmail.classes.Attachment att[]=new Attachment[attachmentsFilenames.length];
		for (int i=0;i<attachmentsFilenames.length;i++)
			att[i]=new Attachment(attachmentsFilenames[i],attachments[i]);
		try {
			// A message without a Subject header gives null here, which is passed on as is; the
			// default subject is used only when a NullPointerException is thrown.
			subject = message.getSubject();
		} catch (MessagingException mex) {
			throw(new GetMessageException("Error getting subject of message: "+_id,mex, GetMessageException.MESSAGE_SENDER_GET));
		} catch (NullPointerException mex) {
			subject = this.defaultSubject;
		}
		try {
			date = message.getSentDate();
		} catch (MessagingException mex) {
			throw(new GetMessageException("Error getting send date of message: "+_id,mex, GetMessageException.MESSAGE_DATE_GET));
		} catch (NullPointerException npe) {
			date.setTime(new Date().getTime());
		}
		try {
			// Only the first From address is kept; a message with no From yields a null array, the
			// indexing throws, and defaultFrom is used. An UnsupportedEncodingException falls back
			// to the undecoded text.
			from = mimeDecode(message.getFrom()[0].toString());
		} catch (MessagingException mex) {
			throw(new GetMessageException("Error getting sender of message: "+_id,mex, GetMessageException.MESSAGE_SENDER_GET));
		}	catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			try {
				from = message.getFrom()[0].toString();
			} catch (MessagingException mex) {
				throw(new GetMessageException("Error getting sender of message: "+_id,mex, GetMessageException.MESSAGE_SENDER_GET));
			}
		}	catch (NullPointerException mex) {
			from = defaultFrom;
		}
		try {
			// Only the first TO recipient is kept, with the same fallbacks as the sender.
			target = mimeDecode(message.getRecipients(Message.RecipientType.TO)[0].toString());
		} catch (MessagingException mex) {
			throw(new GetMessageException("Error getting target of message: "+_id,mex, GetMessageException.MESSAGE_TARGET_GET));
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			try {
				target = message.getRecipients(Message.RecipientType.TO)[0].toString();
			} catch (MessagingException mex) {
				throw(new GetMessageException("Error getting target of message: "+_id,mex, GetMessageException.MESSAGE_TARGET_GET));
			}
		}	catch (NullPointerException mex) {
			target = defaultTo;
		}
		try {
			// MimeMessage.getReplyTo falls back to From when no Reply-To header exists; if both
			// are absent the decoded sender is reused.
			replyto = mimeDecode(message.getReplyTo()[0].toString());
		} catch (MessagingException mex) {
			throw(new GetMessageException("Error getting replyto address of message: "+_id,mex, GetMessageException.MESSAGE_REPLYTO_GET));
		}	catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			try {
				replyto = message.getReplyTo()[0].toString();
			} catch (MessagingException mex) {
				throw(new GetMessageException("Error getting replyto address of message: "+_id,mex, GetMessageException.MESSAGE_REPLYTO_GET));
			}
		}	catch (NullPointerException mex) {
			replyto = from;
		}

		int size=0;
		try {
			// getSize gives the content size in bytes, or -1 when unknown; a failure is only
			// printed, leaving 0.
			size = message.getSize();
		} catch (MessagingException mex) {
			mex.printStackTrace();
		}

		// The uid is null because this header is built straight from the message, not from the
		// cache.
		mail = new bmail.classes.Message(new MessageHeader(subject,date,from,target,replyto, _id, null, _folder, size),content,att);

		try {
			// Closed only after the body and attachments were read, since they are extracted
			// before this point.
			folder.close(false);
		} catch (IllegalStateException x) {
			throw(new FolderStateException("Folder "+_folder+" is not opened.",x,FolderStateException.MESSAGE_GET_FOLDER_CLOSE_NOT_OPENED));
		} catch (MessagingException mex) {
			throw(new GetMessageException("Message deletion. Folder: "+_folder+" Message: "+_id+" Exception: "+mex, mex,GetMessageException.MESSAGING_ERROR_FOLDER_CLOSE));
		}

		return mail;
	}


	/**
	 * Delete message.
	 * 1: mark it for deletion
	 * 2: expunge it (not for POP3)
	 * 3: close folder, the message was really deleted
	 * @param _id
	 */
	public void deleteMessage(int _id, String _folder)
		throws DeleteMessageException, FolderNotExistsException, FolderStateException
	{
							   // The message is flagged, expunged (except on POP3), and the folder
							   // closed with expunge; nothing in hdrs is changed, so the next
							   // getMsgHeaders sees the missing UID and renumbers.
							   Folder folder = null;
		Message message = null;

		try {
			folder = store.getFolder(_folder);
		} catch (IllegalStateException x) {
			throw(new DeleteMessageException("Store is not connected. Cannot get folder: "+_folder,x, DeleteMessageException.STORE_NOT_CONNECTED));
		} catch (MessagingException mex) {
			throw(new DeleteMessageException("Message deletion. Folder: "+_folder+" Message: "+_id+" Exception: "+mex, mex,DeleteMessageException.MESSAGING_ERROR_FOLDER_GET));
		}

		try {
			folder.open(Folder.READ_WRITE);
		}
		catch (javax.mail.FolderNotFoundException fne) {
			throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.MESSAGE_DELETION_FOLDER_OPEN));
		}
		catch (IllegalStateException x) {
			throw(new FolderStateException("Folder "+_folder+" is not closed.",x,FolderStateException.MESSAGE_DELETION_FOLDER_OPEN_NOT_CLOSED));
		}
		catch (MessagingException mex) {
			throw(new DeleteMessageException("Message deletion. Folder: "+_folder+" Message: "+_id+" Exception: "+mex, mex,DeleteMessageException.MESSAGING_ERROR_FOLDER_OPEN));
		}

		try {
			// _id is the 1-based message number; out-of-range values map to MESSAGE_ID_OUTOFBOUND.
			message = folder.getMessage(_id);
		}
		catch (javax.mail.FolderNotFoundException fne) {
			throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.MESSAGE_DELETION_MESSAGE_GET));
		}
		catch (IllegalStateException x) {
			throw(new FolderStateException("Folder "+_folder+" is not opened.",x,FolderStateException.MESSAGE_DELETION_MESSAGE_GET_NOT_OPENED));
		}
		catch (IndexOutOfBoundsException iose) {
			throw(new DeleteMessageException("Message number "+_id+" out of range.",iose,DeleteMessageException.MESSAGE_ID_OUTOFBOUND));
		}
		catch (MessagingException mex) {
			throw(new DeleteMessageException("Message deletion. Folder: "+_folder+" Message: "+_id+" Exception: "+mex, mex,DeleteMessageException.MESSAGING_ERROR_MESSAGE_GET));
		}

		try {
			message.setFlag(Flags.Flag.DELETED, true);
		} catch (IllegalWriteException iwe) {
			throw(new DeleteMessageException("The underlying implementation does not support modification of flag values.",iwe,DeleteMessageException.MESSAGE_FLAGMOD_NOTSUPPORTED));
		} catch (IllegalStateException ise) {
			throw(new DeleteMessageException("This message: "+_id+" is obtained from a READ_ONLY folder",ise,DeleteMessageException.MESSAGE_FOLDER_READONLY));
			} catch (MessagingException mex) {
			throw(new DeleteMessageException("Message deletion. Folder: "+_folder+" Message: "+_id+" Exception: "+mex, mex,DeleteMessageException.MESSAGING_ERROR_MESSAGE_SET_DELETION));
		}

		// equals, not startsWith, so only the exact names "pop3" and "pop3s" skip the explicit
		// expunge.
		if (!((settings.getIncomingServerMailProtocol().equals(POP3_PROTOCOL))
		|| (settings.getIncomingServerMailProtocol().equals(POP3_SECURE_PROTOCOL))))
		try {
			folder.expunge();
		}
		catch (javax.mail.FolderNotFoundException fne) {
			throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.MESSAGE_DELETION_FOLDER_EXPUNGE));
		}
		catch (IllegalStateException x) {
			throw(new FolderStateException("Folder "+_folder+" is not opened.",x,FolderStateException.MESSAGE_DELETION_FOLDER_EXPUNGE_NOT_OPENED));
		}
		catch (MessagingException mex) {
			throw(new DeleteMessageException("Message deletion. Folder: "+_folder+" Message: "+_id+" Exception: "+mex, mex,DeleteMessageException.MESSAGING_ERROR_FOLDER_EXPUNGE));
		}

		try {
			// close(true) expunges flagged messages; for POP3 this is the step where the server
			// actually deletes the message. Message numbers after the deleted one shift down by
			// one.
			folder.close(true);
		} catch (IllegalStateException x) {
			throw(new FolderStateException("Folder "+_folder+" is not opened.",x,FolderStateException.MESSAGE_DELETION_FOLDER_CLOSE_NOT_OPENED));
		} catch (MessagingException mex) {
			throw(new DeleteMessageException("Message deletion. Folder: "+_folder+" Message: "+_id+" Exception: "+mex, mex,DeleteMessageException.MESSAGING_ERROR_FOLDER_CLOSE));
		}
	}



	public void setRootFolder(String _rf)
	{
		// Affects only createFolder, deleteFolder and renameFolder.
		rootFolder=_rf;
	}


	/**
	 * This method creates folders
	 * @param _folder
	 */
	public void createFolder(String _folder)
		throws CreateFolderException
	{
							   Folder folder = null;
		try {
			// The name is always rootFolder + "." + _folder, e.g. root "INBOX" and "Work" give
			// "INBOX.Work".
			folder = store.getFolder(rootFolder+"."+_folder);
		} catch (MessagingException mex) {
			throw(new CreateFolderException("Folder creation. Folder: "+_folder+" Exception: "+mex, mex,CreateFolderException.MESSAGING_ERROR_FOLDER_GET));
		} catch (IllegalStateException x) {
			throw(new CreateFolderException("Store is not connected. Cannot get folder: "+_folder,x,CreateFolderException.STORE_NOT_CONNECTED));
		}

		try {
			// An existing folder is left alone without error; otherwise it is created able to hold
			// both messages and folders, and a false result from create becomes
			// FOLDER_CREATION_NOT_SUCCEED.
			if (!folder.exists() && !folder.create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS))
				throw(new CreateFolderException("Folder "+_folder+" not created.",null,CreateFolderException.FOLDER_CREATION_NOT_SUCCEED));
		} catch (MessagingException mex) {
			throw(new CreateFolderException("Folder creation. Folder: "+_folder+" Exception: "+mex, mex,CreateFolderException.MESSAGING_ERROR_FOLDER_CREATE));
		}
	}

	/**
	 * This method deletes folders
	 * @param _folder
	 * @param _deleteWithMessages
	 * @return true if folder was deleted
	 */
	public boolean deleteFolder(String _folder, boolean _deleteWithMessages)
		throws DeleteFolderException, FolderNotExistsException, FolderStateException
	{
							   Folder folder = null;

		try {
			// Same rootFolder + "." + name path as createFolder.
			folder = store.getFolder(rootFolder+"."+_folder);
		} catch (MessagingException mex) {
			throw(new DeleteFolderException("Folder deletion. Folder: "+_folder+" Exception: "+mex, mex,DeleteFolderException.MESSAGING_ERROR_FOLDER_GET));
		} catch (IllegalStateException x) {
			throw(new DeleteFolderException("Store is not connected. Cannot get folder: "+_folder,x,DeleteFolderException.STORE_NOT_CONNECTED));
		}

		try {
			// The flag is passed as Folder.delete's recurse argument; the folder must be closed,
			// or IllegalStateException becomes a FolderStateException. A false result is thrown,
			// so this method only ever returns true.
			boolean ret=folder.delete(_deleteWithMessages);
			if (!ret) throw(new DeleteFolderException("Folder "+_folder+" not deleted.",null,DeleteFolderException.FOLDER_DELETION_NOT_SUCCEED));
			return(ret);
		} catch (javax.mail.FolderNotFoundException fne) {
			throw(new FolderNotExistsException("Folder "+_folder+" does not exists.",fne,FolderNotExistsException.FOLDER_DELETION_FOLDER_DELETE));
		} catch (IllegalStateException x) {
			throw(new FolderStateException("Folder "+_folder+" is not closed.",x,FolderStateException.FOLDER_DELETION_FOLDER_DELETE));
		} catch (MessagingException mex) {
			throw(new DeleteFolderException("Folder deletion. Folder: "+_folder+" Exception: "+mex, mex,DeleteFolderException.MESSAGING_ERROR_FOLDER_DELETE));
		}
	}

	/**
	 * This method renames folders
	 * @param _oldfolder
	 * @param _newfolder
	 */
	public void renameFolder(String _oldfolder, String _newfolder)
		throws RenameFolderException, FolderNotExistsException, FolderStateException
	{
							   Folder f_old = null;
		Folder f_new = null;

		try {
			// Both names are resolved under rootFolder; the new folder is only a reference and
			// need not exist, while the old one must exist and be closed.
			f_old = store.getFolder(rootFolder+"."+_oldfolder);
		} catch (MessagingException mex) {
			throw(new RenameFolderException("Folder rename. Folder: "+_oldfolder+" Exception: "+mex, mex,RenameFolderException.MESSAGING_ERROR_FOLDER_GET));
		} catch (IllegalStateException x) {
			throw(new RenameFolderException("Store is not connected. Cannot get folder: "+_oldfolder,x,RenameFolderException.STORE_NOT_CONNECTED));
		}

		try {
			f_new = store.getFolder(rootFolder+"."+_newfolder);
		} catch (MessagingException mex) {
			throw(new RenameFolderException("Folder rename. Folder: "+_newfolder+" Exception: "+mex, mex,RenameFolderException.MESSAGING_ERROR_FOLDER_REFERENCE_GET));
		} catch (IllegalStateException x) {
			throw(new RenameFolderException("Store is not connected. Cannot get folder reference to folder: "+_newfolder,x,RenameFolderException.STORE_NOT_CONNECTED));
		}

		try {
			boolean ret=f_old.renameTo(f_new);
			if (!ret) throw(new RenameFolderException("Folder "+_oldfolder+" not renamed.",null,RenameFolderException.FOLDER_RENAME_NOT_SUCCEED));
		} catch (javax.mail.FolderNotFoundException fne) {
			throw(new FolderNotExistsException("Folder "+_oldfolder+" does not exists.",fne,FolderNotExistsException.FOLDER_RENAME_FOLDER_RENAME));
		} catch (IllegalStateException x) {
			throw(new FolderStateException("Folder "+_oldfolder+" is not closed.",x,FolderStateException.FOLDER_RENAME_FOLDER_RENAME));
		} catch (MessagingException mex) {
			throw(new RenameFolderException("Folder rename. Folder: "+_oldfolder+" Exception: "+mex, mex,RenameFolderException.MESSAGING_ERROR_FOLDER_RENAME));
		}
		return;
	}

	/**
	 * Filter out carriage return, vertical tab and 0x15 characters from the text.
	 */
	private String replaceLineDelims(String _data) {
		// The output can only shrink, so a buffer of the input's length is enough and cidx counts
		// the kept characters, e.g. "a\r\nb" becomes "a\nb".
		char[] charray = _data.toCharArray();
		char[] cer = new char[charray.length];

		int cidx = 0;
		for (int i = 0; i < charray.length; i++) {
			if ((charray[i] != 0x0D) && (charray[i] != 0x0B) && (charray[i] != 0x15)) {
				cer[cidx++] = charray[i];
			}
		}

		return new String(cer, 0, cidx);
	}

	/**
	 * Recursively extracts the text and/or attachments
	 * from a message
	 * @param part the message part
	 * @param _attachmentsFilenames collects the attachment file names
	 * @param _attachments collects the attachment contents
	 * @return
	 */
	private String dumpMessage(Part part, Vector _attachmentsFilenames, Vector _attachments) throws GetMessageException {
		// Text from each text/plain part is appended in part order with no separator; multipart
		// and message/rfc822 parts are walked recursively; every other type, text/html included,
		// becomes an attachment.
		String ret = "";

		try {
			if (part.isMimeType("text/plain")) {
				try {
					// For text/plain, getContent returns the decoded String, which is then
					// stripped of the filtered control characters.
					ret += replaceLineDelims(part.getContent().toString());
				}
				catch (IOException e) {
					// Fallback when the content can't be decoded: raw bytes are read with the
					// platform default charset and lines rejoined with '\n', so carriage returns
					// disappear but the other filtered characters stay.
					try {
						String line;
						StringBuffer text = new StringBuffer();
						BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
						while ((line = reader.readLine()) != null) {
							text.append(line).append('\n');
						}
						reader.close();
						ret += text.toString();
					} catch (IOException f) {
						throw (new GetMessageException("IO exception during message dump (text/plain). "+e.getMessage(), f,GetMessageException.DUMPMESSAGE_IO_TEXTPLAIN));
					}
				} catch (MessagingException m) {
					throw (new GetMessageException("Message dump, content get. Exception: "+m,m,GetMessageException.DUMPMESSAGE_MESSAGING_ERROR_TEXTPLAIN));
				}
			}	else
			if (part.isMimeType("multipart/*")) {
				Multipart multi = null;
				try {
					multi = (Multipart) part.getContent();
				}
				catch (IOException e) {
					throw (new GetMessageException("IO exception during message dump (multipart/*)",e, GetMessageException.DUMPMESSAGE_IO_MULTIPART_GET));
				} catch (MessagingException mex) {
					throw (new GetMessageException("Message dump, content get. Exception: "+mex,mex,GetMessageException.DUMPMESSAGE_MESSAGING_ERROR_MULTPART_GET));
				}

				int count=0;
				try {
					count = multi.getCount();
				} catch (MessagingException mex) {
					throw (new GetMessageException("Message dump, content count get. Exception: "+mex,mex,GetMessageException.DUMPMESSAGE_MESSAGING_ERROR_MULTPART_COUNT));
				}
				// Each body part is dumped into the same two vectors, so attachments from all
				// nesting levels collect in document order.
				for (int i = 0; i < count; i++) {
					try {
						ret += dumpMessage(
							multi.getBodyPart(i),
							_attachmentsFilenames,
							_attachments);
					} catch (MessagingException mex) {
						throw (new GetMessageException("Message dump, content redump. Exception: "+mex,mex,GetMessageException.DUMPMESSAGE_MESSAGING_ERROR_MULTPART_REDUMP));
					} catch (GetMessageException mex) {
						throw (mex);
					}
				}
			} else if (part.isMimeType("message/rfc822")) {
				try {
					// An embedded message is dumped as a part, so its text joins the outer text
					// and its attachments join the outer list.
					ret +=
						dumpMessage((Part) part.getContent(), _attachmentsFilenames, _attachments);
				} catch (IOException e) {
					throw (new GetMessageException("IO exception during message dump (message/rfc822)",e, GetMessageException.DUMPMESSAGE_IO_RFC822));
				} catch (MessagingException mex) {
					throw (new GetMessageException("Message dump, content redump. Exception: "+mex,mex,GetMessageException.DUMPMESSAGE_MESSAGING_ERROR_RCF822_REDUMP));
				} catch (GetMessageException mex) {
					throw (mex);
				}
			} else {
				try {
					// getFileName can be null for parts without a name; getMessage turns that into
					// "".
					_attachmentsFilenames.add(part.getFileName());
				} catch (MessagingException mex) {
					throw (new GetMessageException("Message dump, content filename get. Exception: "+mex,mex,GetMessageException.DUMPMESSAGE_MESSAGING_ERROR_FILE_NAME_GET));
				}
				try {
					_attachments.add(part.getContent());
				} catch (IOException e) {
					throw (new GetMessageException("IO exception during message dump.",e, GetMessageException.DUMPMESSAGE_IO_FILEDATA));
				} catch (MessagingException mex) {
					throw (new GetMessageException("Message dump, file data get. Exception: "+mex,mex,GetMessageException.DUMPMESSAGE_MESSAGING_ERROR_FILE_DATA_GET));
				}
			}
		}	catch (MessagingException mex) {
			// Catches failures of the isMimeType checks themselves.
			throw (new GetMessageException("Error during dumping message.",mex,GetMessageException.DUMPMESSAGE_MIME_DETECTION));
		}

		return ret;
	}

	private void pr(String _s) {
		// Prints to standard output with a " > " prefix.
		System.out.println(" > " + _s);
	}

	/**
	 * dumpMessageHeader - Extracts the headers of messages
	 * @param aMessage the messages
	 * @param _folder the containing folder name
	 * @return Message Header Array
	 */
	private MessageHeader[] dumpMessageHeader(Message[] aMessage,String _folder)
		throws GetMsgHeadersException {
		// One header per message at the same index; the id is the message number and the UID comes
		// from the folder, with the same null and decoding fallbacks as getMessage.
		MessageHeader aMessageHeader[] = new MessageHeader[aMessage.length];

		String subject = "";
		java.util.Date date = null;
		String from = "";
		String target = "";
		String replyto = "";



		// for all headers get detailed informations
		for (int i = 0; i < aMessage.length; i++) {
			try {
				subject = aMessage[i].getSubject();
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Error getting subject of message: "+i,mex, GetMsgHeadersException.DUMPHEADER_SUBJECT_GET));
			}
			catch (NullPointerException mex) {
				subject = defaultSubject;
			}

			try {
				date = aMessage[i].getSentDate();
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Error getting date of message: "+i,mex, GetMsgHeadersException.DUMPHEADER_DATE_GET));
			} catch (NullPointerException npe) {
				date.setTime(new Date().getTime());
			}

			try {
				from = mimeDecode(aMessage[i].getFrom()[0].toString());
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Error getting sender of message: "+i,mex, GetMsgHeadersException.DUMPHEADER_SENDER_GET));
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
				try {
					from = aMessage[i].getFrom()[0].toString();
				} catch (MessagingException mex) {
					throw(new GetMsgHeadersException("Error getting sender of message: "+i,mex, GetMsgHeadersException.DUMPHEADER_SENDER_GET));
				}
			}	catch (NullPointerException mex) {
				from = defaultFrom;
			}

			try {
				target = mimeDecode(aMessage[i].getRecipients(Message.RecipientType.TO)[0].toString());
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Error getting target of message: "+i,mex, GetMsgHeadersException.DUMPHEADER_TARGET_GET));
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
				try {
					target = aMessage[i].getRecipients(Message.RecipientType.TO)[0].toString();
				} catch (MessagingException mex) {
					throw(new GetMsgHeadersException("Error getting target of message: "+i,mex, GetMsgHeadersException.DUMPHEADER_TARGET_GET));
				}
			}	catch (NullPointerException mex) {
				target = defaultTo;
			}

			try {
				replyto = mimeDecode(aMessage[i].getReplyTo()[0].toString());
			} catch (MessagingException mex) {
				throw(new GetMsgHeadersException("Error getting replyto address of message: "+i,mex, GetMsgHeadersException.DUMPHEADER_REPLYTO_GET));
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
				try {
					replyto = aMessage[i].getReplyTo()[0].toString();
				} catch (MessagingException mex) {
					throw(new GetMsgHeadersException("Error getting replyto address of message: "+i,mex, GetMsgHeadersException.DUMPHEADER_REPLYTO_GET));
				}
			}	catch (NullPointerException mex) {
				replyto = from;
			}

			// Entries stay null for a protocol starting with neither "pop3" nor "imap".
			if ((settings.getIncomingServerMailProtocol().startsWith(POP3_PROTOCOL))) {
				com.sun.mail.pop3.POP3Folder pfolder =
					(com.sun.mail.pop3.POP3Folder) aMessage[i].getFolder();
				try {
					aMessageHeader[i] =
					new MessageHeader(
						subject,
						date,
						from,
						target,
						replyto,
						aMessage[i].getMessageNumber(),
						pfolder.getUID(aMessage[i]), _folder, aMessage[i].getSize());
				} catch (MessagingException mex) {
					throw(new GetMsgHeadersException("Error getting UID for (POP3)message: "+i,mex, GetMsgHeadersException.DUMPHEADER_UID_GET_POP3));
				}
			}

			if (settings.getIncomingServerMailProtocol().startsWith(IMAP_PROTOCOL)) {
				com.sun.mail.imap.IMAPFolder ifolder =
					(com.sun.mail.imap.IMAPFolder) aMessage[i].getFolder();
				try {
					aMessageHeader[i] =
					new MessageHeader(
						subject,
						date,
						from,
						target,
						replyto,
						aMessage[i].getMessageNumber(),
						ifolder.getUID(aMessage[i]), _folder, aMessage[i].getSize());
				} catch (MessagingException mex) {
					throw(new GetMsgHeadersException("Error getting UID for (IMAP)message: "+i,mex, GetMsgHeadersException.DUMPHEADER_UID_GET_IMAP));
				}
			}
		}

		return aMessageHeader;
	}

	public void disconnect() throws ConnectionException {
		// The POP3 loop notices the interrupt only in sleep; if it is busy on the network, the
		// interrupt status stays set and its next sleep throws at once, ending the loop.
		if (checkThread!=null)
			checkThread.interrupt();
		try {
			// Any failure is ignored, including a null store when connect never ran.
			store.close();
		} catch (Exception m) {}
	}

	public void setCheckInterval(int _s) {
		// Seconds to milliseconds, e.g. 30 becomes 30000; values above 2147483 seconds overflow
		// int.
		checkinterval=_s*1000;
	}

	/**
	 * connect with the specified protocol, secure or not + spawn
	 * a listener thread that listens to new messages
	 */
	public void connect()
		throws ConnectionException
	{
		// Reconnecting first stops the old watcher and closes the old store, ignoring failures, so
		// repeated connect calls do not leave two watchers running.
		if (checkThread!=null)
			checkThread.interrupt();

		try {
			store.close();
		} catch (Exception m) {}

			// These are the JVM-wide system properties, so the settings below are visible to every
			// JavaMail session that uses them.
			Properties props = System.getProperties();
			props.setProperty(
				"mail."
					+ settings.getIncomingServerMailProtocol()
					+ ".socketFactory.fallback",
				settings.getIncomingServerMailProtocol().endsWith("s") ? "false" : "true");
			// A protocol name ending in "s" (imaps, pop3s) is treated as secure: it gets the
			// socket factory class and the secure port, and fallback is off so a failing factory
			// is not replaced by a plain socket.
			if (settings.getIncomingServerMailProtocol().endsWith("s")) {
				props.setProperty(
					"mail." + settings.getIncomingServerMailProtocol() + ".socketFactory.class",
					SSL_FACTORY);
				props.setProperty(
					"mail." + settings.getIncomingServerMailProtocol() + ".port",
					""+settings.getIncomingSecureServerPort());
				props.setProperty(
					"mail." + settings.getIncomingServerMailProtocol() + ".socketFactory.port",
					""+settings.getIncomingSecureServerPort());
			} else {
				// Removes a factory class left under this protocol's key by an earlier connect,
				// and uses the plain port.
				props.remove(
					"mail." + settings.getIncomingServerMailProtocol() + ".socketFactory.class");
				props.setProperty(
					"mail." + settings.getIncomingServerMailProtocol() + ".port",
					""+settings.getIncomingServerPort());
				props.setProperty(
					"mail." + settings.getIncomingServerMailProtocol() + ".socketFactory.port",
					""+settings.getIncomingServerPort());
			}
			// Timeouts in milliseconds: 20 s to open a connection and 30 s per read.
			props.setProperty(
				"mail."
					+ settings.getIncomingServerMailProtocol()
					+ ".connectiontimeout",
				"20000");
			props.setProperty(
				"mail."
					+ settings.getIncomingServerMailProtocol()
					+ ".timeout",
				"30000");
			// Parts are fetched whole, so their content stays readable after the folder is closed.
			props.setProperty(
				"mail."
					+ settings.getIncomingServerMailProtocol()
					+ ".partialfetch",
				"false");
			// No authenticator is given; credentials go straight to store.connect below.
			recvSession = Session.getInstance(props);

			// get the session store
			try {
				// The protocol name picks the provider; an unknown name throws
				// NoSuchProviderException.
				store = recvSession.getStore(settings.getIncomingServerMailProtocol());
			} catch (NoSuchProviderException e) {
				throw(new ConnectionException("No such provider for protocol: '"+settings.getIncomingServerMailProtocol()+"'",e,ConnectionException.NO_SUCH_PROVIDER));
			}

			// connect
			try {
				// Host, username and password come from settings; the port comes from the
				// mail.<protocol>.port property set above.
				store.connect(
					settings.getIncomingServerName(),
					settings.getIncomingServerUsername(),
					settings.getIncomingServerPassword());
			}	catch (AuthenticationFailedException e) {
				throw(new ConnectionException("Login failed. Check loginname/password.",e,ConnectionException.LOGIN_FAILED));
			} catch (MessagingException e) {
				throw(new ConnectionException("Connecting to server ("+settings.getIncomingServerName()+" "+settings.getIncomingServerUsername()+") failed. Check connection options.",e,ConnectionException.CONNECT_FAILED));
			} catch (IllegalStateException e) {
			throw(new ConnectionException("Connecting to server ("+settings.getIncomingServerName()+") failed. Check connection options.",e,ConnectionException.CONNECT_FAILED));
		}

		// Listen to the store with the checkthread if it used POP3 protocol
		if (settings.getIncomingServerMailProtocol().startsWith(POP3_PROTOCOL)) {
			// POP3 has no push, so this thread polls INBOX every checkinterval ms, but only once
			// getMsgHeaders has put headers into hdrs; it compares server UIDs with cached slot 0
			// and notifies on change.
			checkThread = new Thread() {
				public void run() {
					int addedHash=0;
					int removedHash=0;

					try {
						while (true) {
							if (!hdrs.isEmpty())
							{
								Map mmid=new HashMap();
								Map mmuid=new HashMap();

								FetchProfile fp = new FetchProfile();
								fp.add(UIDFolder.FetchProfileItem.UID);

								// A separate folder object on the shared store; it is opened and
								// closed each cycle.
								com.sun.mail.pop3.POP3Folder pfolder = (com.sun.mail.pop3.POP3Folder) store.getFolder("INBOX");
								pfolder.open(Folder.READ_WRITE);

								Message[] messages = pfolder.getMessages();
								pfolder.fetch(messages,fp);

								for (int i = 0; i < messages.length; i++) {
									mmid.put(
										pfolder.getUID(messages[i]),
										"" + messages[i].getMessageNumber()
									);
								}

								MessageHeader keep[] = (MessageHeader[]) hdrs.get(0);
								for (int i=0;i<keep.length;i++)
									mmuid.put(keep[i].getUid(),""+keep[i].getId());

								Set onlymid = new HashSet(mmid.keySet());
								Set onlymuid = new HashSet(mmuid.keySet());
								onlymid.removeAll(mmuid.keySet());
								onlymuid.removeAll(mmid.keySet());
								// Closed before getMsgHeaders below opens INBOX in its own session.
								pfolder.close(false);
								// Hashes of the difference sets stop repeated notices for the same
								// change; after the refresh below the set becomes empty (hash 0),
								// which resets the stored hash without notifying.
								if (addedHash!=onlymid.hashCode()) {
									addedHash=onlymid.hashCode();
									if (onlymid.size()>0) {
										for (int i=0;i<messageListeners.size();i++)
										((MessageListener)messageListeners.get(i)).messageAdded();
										try {
											// Refreshes cache slot 0; its exceptions leave the
											// loop and end polling after cerror.
											getMsgHeaders("INBOX");
										} catch (GetMsgHeadersException ex) {
											throw(ex);
										}
									}
								}

								if (removedHash!=onlymuid.hashCode()) {
									removedHash=onlymuid.hashCode();
									if (onlymuid.size()>0) {
										for (int i=0;i<messageListeners.size();i++)
											((MessageListener)messageListeners.get(i)).messageRemoved();
										try {
											getMsgHeaders("INBOX");
										} catch (GetMsgHeadersException ex) {
												throw(ex);
											}
									}
								}
							}
							try {
								sleep(checkinterval);
							} catch (InterruptedException e) {
								// An interrupt from connect or disconnect ends the loop normally.
								break;
							}
						}
					} catch (GetMsgHeadersException ex) {
						// Any failure ends this thread after telling listeners; polling restarts
						// only with the next connect.
						for (int i=0;i<messageListeners.size();i++)
							((MessageListener) messageListeners.get(i)).cerror(ex);
					}	catch (Exception e) {
						for (int i=0;i<messageListeners.size();i++)
						((MessageListener)messageListeners.get(i)).cerror(e);
					}
				}
			};
			checkThread.start();

			// Listen to the folder with the checkThread if supports IMAP
		} else
		if (settings.getIncomingServerMailProtocol().startsWith(IMAP_PROTOCOL)) {

			// connect to folder
			try {
				// INBOX stays open read-only on this store for change events; getMsgHeaders opens
				// its own folder object for reading headers.
				final Folder folder = store.getFolder("INBOX");
				folder.open(Folder.READ_ONLY);

				checkThread = new Thread() {
					public void run() {
						try {

							while (true) {
								// getMessageCount makes JavaMail talk to the server, so new or
								// expunged messages are noticed and the count listener below
								// fires.
								folder.getMessageCount();
								try {
									sleep(checkinterval);
								} catch (InterruptedException x) {
									// connect and disconnect close the store, and with it this folder.
									break;
								}
							}
						} catch (Exception e) {
							for (int i=0;i<messageListeners.size();i++)
							((MessageListener)messageListeners.get(i)).cerror(e);
							try {
								folder.close(true);
							} catch (Exception m) {}
						}
					}
				};
				checkThread.start();

				// Added after the thread starts; each event notifies listeners first, then
				// refreshes the INBOX cache, reporting refresh failures through cerror.
				folder.addMessageCountListener(
					new MessageCountListener() {
					public void messagesAdded(MessageCountEvent e) {
						for (int i=0;i<messageListeners.size();i++)
							((MessageListener) messageListeners.get(i)).messageAdded();
						try {
							getMsgHeaders("INBOX");
						} catch (BMailException ex) {
							for (int i=0;i<messageListeners.size();i++)
								((MessageListener) messageListeners.get(i)).cerror(ex);
						}
					}
					public void messagesRemoved(MessageCountEvent e) {
						for (int i=0;i<messageListeners.size();i++)
							((MessageListener) messageListeners.get(i)).messageRemoved();
						try {
							getMsgHeaders("INBOX");
						} catch (BMailException ex) {
							for (int i=0;i<messageListeners.size();i++)
								((MessageListener) messageListeners.get(i)).cerror(ex);
						}
					}
				});

				} catch (MessagingException f) {
					// A failure opening INBOX is reported only through cerror; connect still
					// returns normally with the store connected but no watcher started.
					for (int i=0;i<messageListeners.size();i++) {
					((MessageListener) messageListeners.get(i)).cerror(f);
					System.out.println("tomi");
					}
			}
		}
	}
}
