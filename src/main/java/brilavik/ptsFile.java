/*
 * Copies an asset directory tree into the file system by recursing through AssetManager.list,
 * mirroring each asset path under destRoot.
 */
package brilavik;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

//文件工具
public class ptsFile {
	/**
	* 把 assets 中的目录（含子目录）复制到 destRoot/assetDir
	*/
	public static void copyAssets(Context context, String assetDir, String destRoot) throws IOException {
		AssetManager assets = context.getAssets();
		String[] names = assets.list(assetDir);
		File dest = new File(destRoot, assetDir);
		// An empty listing is taken to mean a file, so its parent directories are created first
		// and its bytes are copied in 4096-byte chunks.
		if (names.length == 0) {
			dest.getParentFile().mkdirs();
			InputStream in = assets.open(assetDir);
			FileOutputStream out = new FileOutputStream(dest);
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
		} else {
			dest.mkdirs();
			for (String name : names) {
				copyAssets(context, assetDir + "/" + name, destRoot);
			}
		}
	}
}
