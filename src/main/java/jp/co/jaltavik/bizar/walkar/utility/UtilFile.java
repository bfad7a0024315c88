/*
 * Static helpers that move data between app storage, packaged resources and assets, zip archives,
 * bitmaps and byte arrays. Most internal paths are built as context.getFilesDir() + "/" + name,
 * and writers create missing parent folders before opening the output. Readers return an
 * InputStream, byte array, Bitmap or Drawable. getFileStream, getFileDrawable and getFileBitmap
 * choose a raw or drawable resource when data_type is 0 and a stored file when it is 1. The
 * external-storage writers ask Util.useExternalMemory() first: DataToExternalFile falls back to
 * internal storage, while saveToExternalMemory returns null instead. No state is shared beyond the
 * log tag.
 */
package jp.co.jaltavik.bizar.walkar.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import jp.co.jaltavik.bizar.walkar.utility.jni.Nativelib;

/**
 * The Class UtilFile for file utility.
 */
public class UtilFile {

    /** The Constant TAG for debugging. */
    private static final String TAG = "UtilFile";

    /**
     * Get bitmap from file.
     * @return Bitmap
     */
    public static Bitmap getBitmap(String filePath) {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(Uri.parse(filePath).getPath());
        } catch (FileNotFoundException e) {
            LogWrapper.d(TAG, "Flie open Error.");
        }
        Bitmap bmp = null;

        if (fis != null) {
            // decodeStream yields null for bytes it cannot decode, so a null result covers both an
            // unopened file and unreadable image data.
            bmp = BitmapFactory.decodeStream(fis);
            try {
                fis.close();
            } catch (IOException e) {
            }
        }
        return bmp;
    }

    /*******************************************************************************************
     * @Name DataToBmp
     * @Descricption byteのデータからBItmapに変換
     * @param data byte列
     * @return Bitmap
     *******************************************************************************************/
    public static Bitmap DataToBmp(byte[] data) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Turning off inScaled keeps the bitmap at the pixel size stored in the data instead of
        // scaling it for screen density; a null array fails at data.length.
        opt.inScaled = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
    }

    /**
     * Reads a file under the internal files folder into memory in 1024-byte chunks; on any failure
     * both streams are closed and the original exception is rethrown unchanged.
     */
    public static byte[] FileToData(String filename, Context context) throws Exception {
        String file_path = context.getFilesDir() + "/" + filename;
        byte[] buffer = new byte[1024];

        FileInputStream fin = null;
        ByteArrayOutputStream out = null;
        try {
            fin = new FileInputStream(file_path);
            out = new ByteArrayOutputStream();
            int size = 0;
            while ((size = fin.read(buffer)) > 0) {
                out.write(buffer, 0, size);
            }
            fin.close();
            out.close();
            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
            // returns everything written.
            return out.toByteArray();
        } catch (Exception e) {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e1) {
            }
            throw e;
        }
    }

    public static byte[] FileToData(File file, Context context) throws Exception {
        // The buffer is sized to the whole file, so one read usually takes it all; for an empty
        // file the buffer has length 0, read returns 0, the loop ends at once and an empty array
        // comes back.
        byte[] buffer = new byte[(int)file.length()];

        FileInputStream fin = null;
        ByteArrayOutputStream out = null;
        try {
            fin = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            int size = 0;
            while ((size = fin.read(buffer)) > 0) {
                out.write(buffer, 0, size);
            }
            fin.close();
            out.close();
            return out.toByteArray();
        } catch (Exception e) {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e1) {
            }
            throw e;
        }
    }
    
    /**
     * The name is resolved as a "raw" resource of this package; an unknown name gives id 0, which
     * openRawResource rejects with Resources.NotFoundException.
     */
    public static InputStream ResoucesToData( Context context, String filename) throws Resources.NotFoundException {
        
        InputStream is = null;
        int resId = getresId(context, filename, "raw");
        is = ResoucesToData(context, resId);
        return is;
    }
    
    /**
     * The returned stream is open and belongs to the caller, who must close it.
     */
    public static InputStream ResoucesToData( Context context, int resId) throws Resources.NotFoundException {
        
        InputStream is = null;
        is = context.getResources().openRawResource(resId);
        return is;
    }
    
    /**
     * decodeResource returns null when the resource is not a decodable image.
     */
    public static Bitmap getResourcesToBmp(Context context, int resId) {
        Resources r = context.getResources();
        return BitmapFactory.decodeResource(r, resId);
    }
    
    /**
     * getIdentifier looks the name up among resources of type dirname in this app's package and
     * returns 0 when nothing matches.
     */
    private static int getresId(Context context, String filename , String dirname) {
        
        int resId = context.getResources().getIdentifier(filename, dirname,
        		context.getPackageName());
        return resId;
        
    }
    
    /**
     * assetName is relative to the assets root; the caller must close the returned stream.
     */
    public static InputStream AssetToData( Context context, String assetName) throws IOException {
        AssetManager am = context.getResources().getAssets();
        InputStream is = am.open(assetName);
        return is;
    }

    
    
    /*******************************************************************************************
     * @Name DataToInternalFile
     * @Descricption データを内部ストレージにファイルとして保存
     * @param Context context , String filepath ファイルパス, byte[] data byte列
     * @return String 保存したファイルパス
     *******************************************************************************************/
    public static String DataToInternalFile(Context context , String filepath , byte[] data) throws Exception {
        // Because the name is joined with "/", it may contain subfolders, which DataToFile creates
        // before writing.
        String file_path = context.getFilesDir() + "/" + filepath;
        DataToFile(file_path, data);
        return file_path;
    }
    public static String DataToExternalFile(Context context , String filepath , byte[] data) throws Exception {
        String filePath;
        // When external memory is not usable the data goes to internal storage instead, so a
        // written path is returned either way unless an exception is thrown.
        if ( Util.useExternalMemory()) {
            filePath = Util.createExternalPath(context) + "/" + filepath;
            DataToFile(filePath, data);
        }
        else {
            filePath = DataToInternalFile(context,filepath,data);
        }
        
        return filePath;
    }
    /**
     * filepath must have a directory part, since getParentFile() is dereferenced; an existing file
     * at the path is replaced by data.
     */
    public static void DataToFile( String filepath , byte[] data) throws Exception {
        File file = new File(filepath);
        if (!file.getParentFile().exists() ) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filepath);
            fos.write(data);
            fos.close();
        }
        catch (IOException e) {
            // Only an IOException closes the stream here before being rethrown to the caller.
            if ( fos != null ) {
                fos.close();
            }
            throw e;
        }
    }
    
    
    /*******************************************************************************************
     * @Name bitmapToFile
     * @Descricption Bitmapをファイルとして保存
     * @param String filepath ファイルパス, Bitmap bmp 画像, Bitmap.CompressFormat format 圧縮形式
     * @return boolean ファイルが作成された場合 true
     *******************************************************************************************/
    public static boolean bitmapToFile(String filepath,Bitmap bmp,Bitmap.CompressFormat format){
        // file作成
        File file = new File(filepath);
        // Same parent-folder rule as DataToFile: the path needs a directory part.
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        try {
            // ファイル書き込み
            LogWrapper.d(TAG, "saveCaptureImage(): file read");
            FileOutputStream fos =
                    new FileOutputStream(file);
            // Quality 100 asks for the best quality; lossless formats such as PNG ignore this
            // value.
            bmp.compress(format, 100, fos);
            fos.close();
        } catch (Exception e) {
            LogWrapper.d(TAG, e.toString());
            return false;
        }
        LogWrapper.d(TAG, "saveCaptureImage(): file read ");
         
        // Success is judged by a regular file being present at the path after the write.
        if (file.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 内部メモリにファイル保存
     */
    public static String saveToInternalMemory(Context context, InputStream stream, String filename) throws Exception {
        String file_path = context.getFilesDir() + "/" + filename;
        save(stream, file_path);
        return file_path;
    }

    /**
     * 外部メモリが存在する場合のみファイル保存
     */
    public static String saveToExternalMemory(Context context, InputStream stream, String filename) throws Exception {
        String filePath = null;
        // Unlike DataToExternalFile there is no fallback: callers get null when external memory is
        // unusable and must check for it.
        if (Util.useExternalMemory()) {
            filePath = Util.createExternalPath(context) + "/" + filename;
            save(stream, filePath);
        } else {
            filePath = null;
        }
        return filePath;
    }
    
    /**
     * Copies the stream one byte at a time through buffered wrappers; the finally block also
     * closes the given input stream, so callers cannot reuse it afterwards.
     */
    public static void save(InputStream stream, String filepath) throws Exception {
    	File file = new File(filepath);
    	if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
    	}
    	BufferedInputStream reader = new BufferedInputStream(stream);
        FileOutputStream fileStream = new FileOutputStream(filepath);
        BufferedOutputStream fileWriter = new BufferedOutputStream(fileStream);

        try {
            int data;
            while((data = reader.read()) != -1) {
                fileWriter.write(data);
            }

            // Each writer is set to null after a normal close so the finally block does not close
            // it a second time.
            if ( fileWriter != null ) {
                fileWriter.close();
                fileWriter = null;
            }
            if ( fileStream != null ) {
                fileStream.close();
                fileStream = null;
            }
        } catch (Exception e) {
        	throw e;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (Exception e) {
            	throw e;
            }
        }
        LogWrapper.d("FileUtil", "save" + filepath);
    }

    /**
     * Extracts every entry under filesDir/dirpath, keeping the folder structure, and returns the
     * entry names in archive order, directory entries included.
     */
    public static List<String> unzip(Context context, InputStream stream, String dirpath) throws Exception {
    	List<String> files = new ArrayList<String>();
    	String file_base = context.getFilesDir() + "/" + dirpath + "/";

        File file = new File(file_base);
        if (!file.exists()) {
            file.mkdirs();
        }

        ZipInputStream zipStream = new ZipInputStream(stream);
        BufferedInputStream zipReader = new BufferedInputStream(zipStream);
        FileOutputStream fileStream = null;
        BufferedOutputStream fileWriter = null;

        try {
            for (;;) {
                ZipEntry entry = zipStream.getNextEntry();
                if (entry == null) {
                    break;
                }
                String fileName = entry.getName();
                // The name is recorded before the path check, but a rejected entry throws, so the
                // list is never returned in that case.
                files.add(fileName);
                File outFile = new File(file_base + fileName);
                // 展開先ディレクトリの外に出るエントリは拒否する
                if (!outFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid zip entry: " + fileName);
                }
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                    zipStream.closeEntry();
                    continue;
                }
                if (!outFile.getParentFile().exists()) {
                    outFile.getParentFile().mkdirs();
                }
                fileStream = new FileOutputStream(outFile);
                fileWriter = new BufferedOutputStream(fileStream);

                int data;
                try {
                    // ZipInputStream reports -1 at the end of the current entry, so this loop
                    // copies exactly one entry.
                    while ((data = zipReader.read()) != -1) {
                        fileWriter.write(data);
                    }
                } catch (Exception e) {
                	throw e;
                }

                if ( fileWriter != null ) {
                    fileWriter.close();
                    fileWriter = null;
                }
                if ( fileStream != null ) {
                    fileStream.close();
                    fileStream = null;
                }
                if ( zipStream != null ) {
                    // closeEntry finishes the current entry so that getNextEntry starts at the
                    // following one.
                    zipStream.closeEntry();
                }
            }
        } finally {
            try {
                // Closing zipReader also closes zipStream and the caller's stream beneath it, so
                // the stream passed in is always closed on return.
                if ( zipReader != null ) {
                    zipReader.close();
                }
                if ( zipStream != null ) {
                    zipStream.close();
                }
                if ( fileWriter != null ) {
                    fileWriter.close();
                }
                if ( fileStream != null ) {
                    fileStream.close();
                }
            } catch (Exception e){
                // 何も出来ない場合
            	throw e;
            }
        }
        return files;
    }
    
    /**
     * Reads the archive by path through ZipFile and writes into dirpath itself, not into the
     * internal files folder.
     */
    public static void ZipToFile(Context context, String zippath, String dirpath) throws Exception {
        String zip_path = zippath;
        String file_base = dirpath + "/";
        
        File file = new File(file_base);
        if (!file.exists()) {
            file.mkdirs();
        }
        
        ZipFile zipfile = new ZipFile(zip_path);
        Enumeration<? extends ZipEntry> entries = zipfile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry ze = entries.nextElement();
            // Only the last name component is kept, so "a/b/c.png" lands at dirpath + "/c.png" and
            // entries sharing a base name in different folders replace one another.
            String file_path = file_base + new File(ze.getName()).getName();
            LogWrapper.d("UtilFile", "ZipToFile:" + file_path);
            
            BufferedInputStream input = null;
            BufferedOutputStream output = null;
            try {
                try {
                    InputStream is = zipfile.getInputStream(ze);
                    input = new BufferedInputStream(is);
                    output = new BufferedOutputStream(new FileOutputStream(file_path));
                    
                    int ava = 0;
                    // Copying runs while available() reports more than zero bytes, and each pass
                    // allocates a buffer of exactly that many bytes.
                    while((ava = input.available()) > 0) {
                        byte[] bs = new byte[ava];
                        
                        int len = input.read(bs);
                        if (len > 0) {
                            output.write(bs, 0, len);
                        }
                    }
                }
                catch (FileNotFoundException ex) {
                	throw ex;
                } catch (IOException ex) { 
                	throw ex;
                }
            } finally {
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (IOException ex) {}
            }
        }
        zipfile.close();
    }
    
    /**
     * Reads the whole stream byte by byte into memory without closing it; an IOException is
     * printed and the bytes read before it are still returned.
     */
    public static byte[] getBytes(InputStream is){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream os = new BufferedOutputStream(bytes);
        try {
            int c;
            while(-1 != (c = is.read())) os.write(c);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    // Flushing pushes the buffered bytes into the ByteArrayOutputStream; without
                    // it the returned array could miss the last bytes read.
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes.toByteArray();
    }


    /** 
     * 指定したファイルを読み込みInputStreamで返す
     * @param filename : ファイル名 例：test.png
     * @param data_type : データタイプ 0=raw 1=ファイル
     * @return InputStream
     */
    public static InputStream getFileStream(String filename, int data_type, Context context) throws Exception {
        // Mode 0 opens a raw resource by name and mode 1 opens a file under the internal files
        // folder; the caller closes the returned stream.
        InputStream stream;

        if (data_type == 0) {
            // raw からデータを生成 
            int resId = getresId(context, filename, "raw");
            try {
                stream = context.getResources().openRawResource(resId);
            } catch (Exception e) {
                LogWrapper.w(TAG, "filename=" + filename);
                throw e;
            }
        }
        // ファイル読み込み
        else if (data_type == 1) {
            String path = context.getFilesDir() + "/" + filename;
            LogWrapper.d(TAG, "filepath 2:" + path);

            try {
                FileInputStream fileIn = new FileInputStream(path);
                stream = (InputStream)fileIn;
            } catch (Exception e) {
            	throw e;
            }
        }
        else {
            // Any data_type other than 0 or 1 is rejected with a plain Exception carrying no
            // message.
            throw new Exception();
        }
        return stream;
    }
    
    
    /** 
     * 指定したファイルを読み込みDrawableで返す
     * @param filename : ファイル名 例：test.png
     * @param data_type : データタイプ 0=drawable 1=ファイル
     * @return Drawable
     */
    public static Drawable getFileDrawable(String filename, int data_type, Context context) throws Exception {
        // Mode 0 loads a drawable resource by name; mode 1 reads a file under the internal files
        // folder through FileToData and wraps the decoded bitmap.
        Drawable drawable;

        if (data_type == 0) {
            // drawable からデータを生成 
            int resId = getresId(context, filename, "drawable");
            try {
                drawable = context.getResources().getDrawable(resId);
            } catch (Exception e) {
            	throw e;
            }
        }
        // ファイル読み込み
        else if (data_type == 1) {
            try {
                byte[] img_byte = FileToData(filename, context);
                BitmapDrawable bdraw = new BitmapDrawable(DataToBmp(img_byte));
                drawable = (Drawable)bdraw;
            } catch (Exception e) {
            	throw e;
            }
        }
        else {
            throw new Exception();
        }
        return drawable;
    }


    /** 
     * 指定したファイルを読み込みBitmapで返す
     * @param filename : ファイル名 例：test.png, /mnt/sdcard/test.png
     * @param data_type : データタイプ 0=drawable 1=ファイル
     * @return Bitmap
     */
    public static Bitmap getFileBitmap(String filename, int data_type, Context context) throws Exception {
        // Unlike getFileDrawable, mode 1 uses filename as given, so an absolute path such as
        // "/mnt/sdcard/test.png" works and is not resolved under the files folder.
        Bitmap bitmap;

        if (data_type == 0) {
            // drawable からデータを生成 
            int resId = getresId(context, filename, "drawable");
            BitmapDrawable draw;
            try {
                // The cast needs a bitmap-backed drawable; any other drawable type throws
                // ClassCastException, which is logged with the name and rethrown.
                draw = (BitmapDrawable) context.getResources().getDrawable(resId);
            } catch (Exception e) {
                LogWrapper.d(TAG, "data_type:" + data_type + ", filename:" + filename);
            	throw e;
            }

            bitmap = draw.getBitmap();
        }
        // ファイル読み込み
        else if (data_type == 1) {
            try {
                File file = new File(filename);
                byte[] img_byte = FileToData(file, context);
                bitmap = DataToBmp(img_byte);
            } catch (Exception e) {
                LogWrapper.d(TAG, "data_type:" + data_type + ", filename:" + filename);
            	throw e;
            }
        }
        else {
            LogWrapper.d(TAG, "filename:" + filename);
            throw new Exception();
        }
        return bitmap;
    }


    /** 指定したdirectoryの中をすべて削除 */
    public static boolean DeleteFile(File dirOrFile) {
        // Deletes depth-first, because File.delete fails on a non-empty folder, and stops at the
        // first child that cannot be deleted, leaving the rest in place.
        LogWrapper.d(TAG, "DeleteFile:" + dirOrFile.getName());
        if (dirOrFile.isDirectory()) {
            LogWrapper.d(TAG, "DeleteFile:" + dirOrFile.getName() + " is dir.");
            String[] children = dirOrFile.list();
            // list() returns null when the folder cannot be read; the method then reports true
            // without deleting the folder itself.
            if ( children == null ) {
                return true;
            }

            for (int i = 0; i < children.length; i++) {
                boolean success = DeleteFile(new File(dirOrFile, children[i]));
                if (!success) {
                    LogWrapper.d(TAG, "DeleteFile false error.");
                    return false;
                }
            }
        }
        // For a plain file this is the only step; a path that does not exist returns false.
        return dirOrFile.delete();
    }

    /**
     * inputストリームを読み込んでString型に変換する。
     * @param in inputストリーム
     * @return inputストリームから読み取ったString
     * @throws IOException
     */
    public static String inputStreemToString(final InputStream in) throws IOException {
        // readLine strips both "\n" and "\r\n", and newlines are added only between lines, so
        // "a\r\nb\n" becomes "a\nb" and an empty stream gives "". The stream is left open.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        final StringBuffer buf = new StringBuffer();
        String line = reader.readLine();
        while (line != null) {
            buf.append(line);
            line = reader.readLine();
            if (line != null) {
                buf.append("\n");
            }
        }
        return buf.toString();
    }

    /** 暗号化ファイルを復号して出力ディレクトリに展開 */
    public static String fileComposite(String compositedFile, String outDir) {
        // A fixed password string is passed with both paths to the native routine, and its
        // returned string is passed back unchanged.
        String md5pw = "YOUR_AES128_KEY";
        return Nativelib.arSSLDecAes128CBCOtherDir(compositedFile, outDir, md5pw);
    }

    /** ファイルコピー */
    public static void copyFile(String in, String out) throws Exception {

        // Copies the source from offset 0 for its full size, creating the destination's parent
        // folders and replacing any existing file.
        File outFile = new File(out);
        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }

        FileChannel sourceChannel = new FileInputStream(in).getChannel();
        FileChannel destinationChannel = new FileOutputStream(out).getChannel(); 
        sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);

        sourceChannel.close();
        destinationChannel.close();
    }
    
    /** 
     * カメラcaptureしたYUV420SPデータをBitmapに変換する 
     * @param data : データ
     * @param width : キャプチャー画像の横幅
     * @param height : キャプチャー画像の縦幅
     * @return bitmap : 変換後の画像
     */
    public static Bitmap transYUV420SPToBitmap(final byte[] data, final int width, final int height) {

        // One int per pixel is filled by the native decoder, for example 640x480 gives 307200
        // entries.
        int[] rgb = new int[width * height];
        Bitmap screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Concatenating a byte array logs its type and identity hash, not its contents.
        LogWrapper.d(TAG,"Capture data:"+ data);

        // キャプチャ画像をRGBに変換
        Nativelib.decodeYUV420SP(rgb, data, width, height, 2);

        // A stride equal to width means the rows in rgb are packed back to back with no padding.
        screenshot.setPixels(rgb, 0, width, 0, 0, width, height);
        return screenshot;
    }
    
}
