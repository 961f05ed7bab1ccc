/*
 * A full-screen dialog for picking a file. The constructor puts a ListView into the dialog and
 * lists defaultPath through refresh. A tap turns the entry text into a File with getChosenFile
 * relative to currentPath. A directory is listed again in place, while a file goes to the
 * registered FileSelectedListener and closes the dialog. refresh sets currentPath, which
 * getChosenFile depends on. When saveLastPath is set, defaultPath also follows each directory that
 * is listed.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FileChooser {
    private static final String PARENT_DIR = "..";
    public File defaultPath;
    public boolean saveLastPath;
    private final Activity activity;
    private ListView list;
    private Dialog dialog;
    private File currentPath;
    // filter on file extension
    private String extension = null;
    private FileSelectedListener fileListener;

    public FileChooser(Activity activity, File defaultPath, boolean saveLastPath) {
        this.activity = activity;
        this.defaultPath = defaultPath;
        this.saveLastPath = saveLastPath;
        dialog = new Dialog(activity);
        list = new ListView(activity);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // The entry text is either a bare name or "..", never a full path.
                String fileChosen = (String) list.getItemAtPosition(which);
                File chosenFile = getChosenFile(fileChosen);
                // Anything that is not a directory counts as a final choice; the listener is
                // optional, but the dialog closes either way.
                if (!chosenFile.isDirectory())
                {
                    if (fileListener != null)
                        fileListener.fileSelected(chosenFile);
                    dialog.dismiss();
                }
                else
                    refresh(chosenFile);
            }
        });

        dialog.setContentView(list);
        // Set after setContentView so the dialog fills the screen.
        this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refresh(defaultPath);
    }

    public void setExtension(String ext) {
        // Lower-casing here matches the lower-cased names in refresh, so ".PGN" also matches
        // "game.pgn".
        this.extension = (ext == null) ? null :
                ext.toLowerCase();
    }

    public FileChooser setFileListener(FileSelectedListener fileListener) {
        this.fileListener = fileListener;
        // Returns this so the call can be chained before showDialog.
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Lists the readable directories and .pgn files of path.
     */
    private void refresh(File path) {
        if (path.exists()) {
            File[] dirs = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return (file.isDirectory() && file.canRead());
                }
            });
            File[] files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (!file.isDirectory()) {
                        if (!file.canRead()) {
                            return false;
                        } else if (extension == null) {
                            return true;
                        } else {
                            return file.getName().toLowerCase().endsWith(extension);
                        }
                    } else {
                        return false;
                    }
                }
            });
            // listFiles gives null when path is not a readable directory; the old listing and
            // currentPath are then kept.
            if (files == null) {
                return;
            }
            this.currentPath = path;
            // The first pass counts the .pgn files so that fileList gets its exact size before it
            // is filled.
            int count = 0;
            for (File file : files) {
                String fPath = file.getPath();
                String ext = "";
                int dot = fPath.lastIndexOf('.');
                // The dot is searched in the full path, and a trailing dot gives no extension. For
                // "/sdcard/games/a.PGN" ext is "PGN", which is counted once lowered.
                if ((dot >0) && ((dot + 1) < file.getPath().length())) {
                    ext = file.getPath().substring(dot + 1);  // without the period (pgn)
                }
                if (ext.toLowerCase().equals("pgn")) {
                    count++;
                }
            }
            // first is the slot for the first name: 1 behind the ".." entry, or 0 when there is
            // none.
            int first = 1;
            String[] fileList;
            File parent = path.getParentFile();
            //  no ".." entry when there is no parent directory
            if (parent == null) {
                fileList = new String[(dirs.length + count)];
                first--;
            } else {
                fileList = new String[(dirs.length + count + 1)];
                fileList[0] = PARENT_DIR;
            }
            // File ordering compares full paths, so directories and files are each sorted by name
            // within this one folder.
            Arrays.sort(dirs);
            Arrays.sort(files);
            int next = first;
            for (File dir : dirs) {
                fileList[next++] = dir.getName();
            }
            // This test must stay identical to the counting loop above, or next would overrun
            // fileList or leave null slots.
            for (File file : files) {
                String fPath = file.getPath();
                String ext = "";
                int dot = fPath.lastIndexOf('.');
                if ((dot >0) && ((dot + 1) < file.getPath().length()))
                    ext = file.getPath().substring(dot + 1);  // without the period (pgn)
                if (ext.toLowerCase().equals("pgn")) {
                    fileList[next++] = file.getName();
                }
            } // for (File file : files)

            if (saveLastPath)
                this.defaultPath = currentPath;
            this.dialog.setTitle(this.currentPath.getPath());
            list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, fileList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view).setSingleLine(true);
                    return view;
                }
            });
        }
    }

    /**
     * Interface for returning the selected file.
     */
    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    /**
     * ".." at the external storage root returns the same directory, so browsing cannot climb above
     * it; any other name resolves as a child of currentPath.
     */
    private File getChosenFile(String fileChosen) {
        if (fileChosen.equals(PARENT_DIR)) {
            if (currentPath.toString().equals(
                    Environment.getExternalStorageDirectory().toString()))
                return currentPath;
            else
                return currentPath.getParentFile();
        } else {
            return new File(currentPath, fileChosen);
        }
    }
}
