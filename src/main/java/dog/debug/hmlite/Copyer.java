/*
 * Copies a raw resource into the app's database folder under the given name, so a bundled SQLite
 * file can be opened in place. The folder is created if absent, and the file is written only when
 * it does not exist yet, so an existing database is left untouched.
 */
package dog.debug.hmlite;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Copyer {
	private Context context;
	private String db_name;
	private int db_resource;
	private String package_name;
	
	public Copyer(Context context,String db_name,int db_resource){
		this.context = context;
		this.db_name = db_name;
		this.db_resource = db_resource;
		package_name = context.getPackageName();
	}
	
	public void copyer(){
		// The folder comes from the platform's database path for this name, and the full path is
		// then rebuilt from it.
		String db_folder_path = context.getDatabasePath(db_name).getParent();
		String db_path = db_folder_path+"/"+db_name;
		File db_folder = new File(db_folder_path);
		if(!db_folder.exists()){
			db_folder.mkdir();
		}
		File db_file = new File(db_path);
		if(!db_file.exists()){
			InputStream is = context.getResources().openRawResource(db_resource);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(db_path);
				byte[] buff = new byte[1024];
				int r = 0;
				try {
					// Each read returns the byte count or -1 at end; writing only r bytes keeps
					// the last short chunk exact, e.g. 2500 bytes go as 1024, 1024 and 452.
					while( (r = is.read(buff)) != -1){
						fos.write(buff,0,r);
					}
					is.close();
					fos.close();
				} catch (Exception e) {
					// A partial copy is deleted and the error passed on, so a later init copies again.
					db_file.delete();
					throw new RuntimeException(e);
				}
			} catch (FileNotFoundException e) {
				// If the output file cannot be opened, the error is printed, and copyer returns
				// without a file.
				e.printStackTrace();
			} finally {
				// Closes what an error left open.
				try {
					is.close();
					if(fos != null){
						fos.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
