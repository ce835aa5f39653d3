/*
 * Declares the mail client contract: sending, settings, folder and message access, listener
 * registration, folder management, root folder choice and connection control. Each operation
 * throws its own BMailException subclass carrying an int code. Operations on a named folder can
 * also throw FolderNotExistsException or FolderStateException. A message is addressed by an int id
 * plus a folder name, the same pair a MessageHeader carries.
 */
package bmail;

import bmail.classes.MailSettings;
import bmail.classes.Message;
import bmail.classes.MessageHeader;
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

public interface Bmail {

    /**
     * to and copy are address arrays, and SendMessageException codes cover bad or missing
     * addresses, subject and text.
     */
    public void sendMessage (String[] to,String[] copy,String subject, String text) throws SendMessageException;

    public void storeSettings(MailSettings settings);
    public MailSettings getSettings();

    // method for folder and message operations

    public void setCheckInterval (int seconds);

    public String[] getMsgFolders() throws GetMsgFoldersException, FolderNotExistsException; // getting all folder names (subfolders included)
    public MessageHeader[] getMsgHeaders (String folder) throws GetMsgHeadersException, FolderStateException, FolderNotExistsException; // getting al the message headers in a folder
    /**
     * The id only means something together with folder, since MessageHeader ids are unique within
     * a folder only.
     */
    public Message getMessage(int id, String folder) throws GetMessageException, FolderStateException, FolderNotExistsException; // get the message with the given id in the given folder.
    public void deleteMessage (int id, String folder) throws DeleteMessageException, FolderNotExistsException, FolderStateException;


    public void addMessageListener(MessageListener ml);
    public void addSendStatusListener(SendStatusListener ssl);
    public void removeMessageListener(MessageListener ml);
    public void removeSendStatusListener(SendStatusListener ssl);

    public void createFolder (String name) throws CreateFolderException;
    /**
     * Unlike the other folder operations, this one reports success through its result as well as
     * through exceptions.
     */
    public boolean deleteFolder (String name,boolean withSubfolders) throws DeleteFolderException, FolderNotExistsException, FolderStateException;// return true, if it was successfully deleted
    public void renameFolder (String oldName,String newName) throws RenameFolderException, FolderNotExistsException, FolderStateException;

    public void setRootFolder(String name);

    public void connect() throws ConnectionException;
    public void disconnect() throws ConnectionException;
    
}
