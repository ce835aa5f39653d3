/*
 * Copies a fixed install source tree into the root directory and beeps when done. main sends all
 * console output to a log file and calls install only for the argument install. install stops if
 * the marker jar exists; otherwise copyAll walks the tree, recreates empty directories and passes
 * each file to copy. Failures are logged, marked by errorBeep and skipped.
 */
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class Start{
    
    private String installFrom = "\\storage card\\install";
    private String installTo = "\\";

    
    public static void main(String[] args){
        Start start = new Start();
        if(args.length==0)return;
        
        try {
            // Autoflush keeps the log current. The optional second argument names the log file,
            // and if that file cannot be opened, output stays on the console.
            PrintStream out = new PrintStream(new FileOutputStream(args.length>1?args[1]:"jvmout.log"),true);
            System.setErr(out);
            System.setOut(out);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        
        if(args[0].equals("install")){
            start.install();
        }
        for(int a=0;a<5;a++){
            Toolkit.getDefaultToolkit().beep();
            try {
                Thread.sleep(300);
            } catch (InterruptedException est) {
            }
        }
    }
    
    private void install(){
        
        // The marker jar counts as a finished install, so a repeat run copies nothing.
        File f = new File(installTo+"most2\\lib\\most.jar");
        if(f.exists())return;// already installed
        
        f = new File(installFrom);
        copyAll(f,f.list());
    }
    
    private void copyAll(File parent,String[] list){
        
        if(list==null)return;
        for(String item:list){
            
            File f = new File(parent,item);
            if(f.isDirectory()){
                
                String[] l = f.list();
                // Non-empty directories get created by copy's mkdirs. A null listing reaches
                // copyAll, which returns at once, so unreadable directories are skipped.
                if((l!=null)&&(l.length==0)){
                    
                    try {
                        String path = f.getCanonicalPath();
                        // Example: in \storage card\install\most2 the prefix sits at index 0.
                        // Adding its 21 characters plus 1 for the separator leaves most2, which
                        // becomes \most2.
                        File dir = new File(installTo + path.substring(path.indexOf(installFrom)+installFrom.length()+1));
                        dir.mkdirs();
                        
                    } catch (IOException ex) {
                        errorBeep();
                        ex.printStackTrace();
                    }
                }
                else copyAll(f,l);
            }
            else{

                String path;
                try {
                    path = f.getCanonicalPath();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    errorBeep();
                    continue;
                }
                copy(path,installTo + path.substring(path.indexOf(installFrom)+installFrom.length()+1));
            }
        }
    }
    
    private void copy(String from,String to){
        
        System.out.println("copy file: " + from + " to: " + to);
        File out = new File(to);
        File parent = new File(out.getParent());
        parent.mkdirs();
        
        
        try (InputStream is = new FileInputStream(from);
             OutputStream os = new FileOutputStream(to)) {
            // Copies in 10 KB chunks, writing only count bytes of each chunk until read returns
            // -1.
            byte [] data = new byte[10*1024];
            int count;
            while((count = is.read(data))!=-1){
                os.write(data,0,count);
            }
        } catch (FileNotFoundException ex) {
            System.out.println("can not copy file!");
            ex.printStackTrace();
            errorBeep();
        } catch (IOException ex) {
            System.out.println("can not copy file!");
            ex.printStackTrace();
            errorBeep();
        }
    }

    private void errorBeep() {
        for(int a=0;a<2;a++){
            Toolkit.getDefaultToolkit().beep();
            try {
                Thread.sleep(50);
            } catch (InterruptedException est) {
            }
        }
    }
}
