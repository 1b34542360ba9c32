/*
 * Maps drive-letter and relative file names onto the app's storage folders, then offers file
 * operations that report status codes: offset reads and writes, whole-file saves, rename, delete
 * and size. It also keeps an INI-style section/key/value store in static maps. Most public methods
 * first pass their name through ChangDir and turn a null result into an error code. The INI
 * wrappers hold the class lock while they load a file into iniFile, query or change it, and for
 * changes write it back through SaveWholeFile_Api. That write resets iniFile and iniPath to null,
 * so each wrapper call reloads the file.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.constants.GlobalConstants;
import com.melmerio.trans.api.jni.C;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileApi {
	
	/**
	 * Charset used only by FileCRC32 to encode the file name for the native call;
	 * setFileNameEncoding changes it for all later calls.
	 */
	private static String FileNameEncoding = "UTF-8";

	public static final String appShareFileName = "/mnt/sdcard/share/appShare.bin";                      /*APP共享文件*/

	/**
	 * Root that "C:" names resolve onto in ChangDir.
	 */
	private static String gCurPath = getInnerSDCardPath();    /*路径*/
	private static String gSdPath = null;

	static {
		// 外部
		List<String> listEx = getExtSDCardPath();
		// When several external mounts are found, the last one wins; if none is found gSdPath
		// stays null and every "S:" name converts to null.
		for (String str : listEx) {
			gSdPath = str;
		}
	}

	/**
	 * Maps section name to a key-to-value map. It is null until load runs and again after write,
	 * and the accessors below dereference it directly, so load must come first.
	 */
	private static Map<String,Map<String, Object>>iniFile = null;

	/**
	 * Path given to the last load. A different path makes load start from a new, empty map.
	 */
	private static String iniPath = null;
	
	private static String getInnerSDCardPath() 
	{ 
		return GlobalConstants.CurAppDir;
	}  

	/**
	 * Runs the mount command and keeps field 1 (the mount point) of each line containing
	 * "extSdCard", but only if it is an existing directory. Any exception ends the scan and
	 * returns what was collected so far, possibly an empty list.
	 */
	private static List<String> getExtSDCardPath()   
	{  
	    List<String> lResult = new ArrayList<String>();  
	    try {  
	        Runtime rt = Runtime.getRuntime();  
	        Process proc = rt.exec("mount");  
	        InputStream is = proc.getInputStream();  
	        InputStreamReader isr = new InputStreamReader(is);  
	        String line;  
	        BufferedReader br = new BufferedReader(isr);  
	        while ((line = br.readLine()) != null) {  
	            if (line.contains("extSdCard"))  
	            {  
	                String [] arr = line.split(" ");  
	                String path = arr[1];  
	                File file = new File(path);  
	                if (file.isDirectory())  
	                {  
	                    lResult.add(path);  
	                }  
	            }  
	        }  
	        isr.close();  
	    } catch (Exception e) {  
	    }  
	    return lResult;  
	}  

	public static String getAppPath()
	{
		return GlobalConstants.CurAppDir;
	}
	public static String getAppDataPath()
	{
		return GlobalConstants.CurAppDir;
	}
	public static String getPublicPath()
	{
		return GlobalConstants.CurAppDir;
	}
	public static String getFileNameEncoding() {
		return FileNameEncoding;
	}

	public static void setFileNameEncoding(String fileNameEncoding) 
	{
		FileNameEncoding = fileNameEncoding;
	}

	/**
	 * Worked cases, after backslashes become '/': "C:data/a.bin" gives gCurPath + separator +
	 * "data/a.bin"; "C:/x" gives gCurPath + "/x"; "S:/log" gives gSdPath + "/log", or null if no
	 * card was found; "cfg.ini" gives the app data dir + separator + "cfg.ini"; "/abs/f" is
	 * returned unchanged. Null, blank and other drive letters give null.
	 */
	private static String ChangDir(String Name)   /*转换文件名称*/
	{
		if (Name == null)
		{
			return null;
		}

		Name = Name.trim();
		Name= Name.replace('\\','/');
		if (Name.length() == 0)
		{
			return null;
		}
		//判断是否为绝对路径
		if (Name.length() > 1 && Name.charAt(1) == ':')
		{
			switch (Name.charAt(0))
			{
				case 'c':
				case 'C':
				{
					String temp  = gCurPath;
					
					if (Name.charAt(2) != '/')
					{
						temp +=File.separator;
					}
					
					return temp + Name.substring(2,Name.length());
				}
				case 's':
				case 'S':
				{
					if (gSdPath == null)
					{
						return null;
					}
					
					String temp = gSdPath;
					
					if (Name.charAt(2) != '/')
					{
						temp += "/";
					}
					
					return temp + Name.substring(2,Name.length());
				}
				default:
					// 'u'/'U' 及其他盘符不支持
					return null;
			}
		}
		else if (Name.charAt(0) != '/')            //相对路径转换到应用数据目录
		{
			// Any name that has no drive letter and does not start with '/' is treated as relative
			// to the app data directory.
			return getAppDataPath() + File.separator + Name;
		}
		return Name;                          //返回绝对路径
	
	}


	/*判断文件是否存在*/
	private static boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			Log.writeLog(e);
			return false;
		}

		return true;
	}

	/**
	 * Returns 0 on success, 1 for null arguments, 2 if either name fails conversion, 3 if the
	 * source is missing or the target already exists, 4 if renameTo refuses, and 10 on an
	 * exception. The target check means an existing file is never overwritten.
	 */
	public static int ReNameFile_Api(String oldFileName,String newFileName)
	{
		int iRet = 0;
	    if (oldFileName == null || newFileName == null)
	        return 1;

		try
		{
			oldFileName =ChangDir(oldFileName);
			newFileName = ChangDir(newFileName);
			if (oldFileName == null || newFileName == null)
			{
				return 2;
			}
			if (!fileIsExists(oldFileName) || fileIsExists(newFileName))
				return 3;
			File f = new File(oldFileName);
			Boolean b = f.renameTo(new File(newFileName));
			if(!b)
				return 4;// 文件重命名失败
		}
		catch(Exception e)
		{
			Log.writeLog(e);
			iRet = 10;                // 未定义错误
		}
		return iRet;
	}

	/**
	 * Returns 0 on success. It returns 1 for a bad name, a negative offset or an exception, 3 for
	 * a missing file, and 2 when the offset is at or past the end. iLen is both the requested
	 * length and, on success, the count actually read.
	 */
	public static int ReadFile_Api(String fileName, byte[] buffer, int nOffSet, byte[] iLen) {
		if (fileName == null)
		{
			return 1;
		}

		try {

			fileName = ChangDir(fileName);                 /*转换路径*/

			if (fileName == null) {
				return 1;       /*文件参数错误*/
			}
			
			if (!fileIsExists(fileName))
			{
				return 3;   /*文件名称错误*/
			}

			if (nOffSet < 0) {
				return 1;       /*文件参数错误*/
			}
			File f = new File(fileName);						/*生成文件实例句柄*/
			RandomAccessFile ff = new RandomAccessFile(f, "r");	/*只读形式打开文件*/
			try {
			// An offset equal to the length is rejected too, so a read always starts on an
			// existing byte.
			if (nOffSet >= ff.length())							/*超出文件长度*/
			{
				ff.close();
				return 2;   /*文件定位错误*/
			}
			
			int nLen = C.lArry2int(iLen);  					/*读取字节数*/
			/*如果当前偏移+当前请求读取大于文件长度*/
			if (nOffSet + nLen >= ff.length())
			{
				nLen = (int)ff.length() - nOffSet;
			}
			
			ff.seek(nOffSet);						/*定位当前偏移      */
			nLen = ff.read(buffer, 0, nLen);  	    /*实际读取字节数*/
			ff.close();							/*关闭文件句柄*/
			/*回传实际读取字节数*/
			C.int2lArry(iLen, nLen);
			} finally {
				ff.close();
			}
		} catch (Exception e) {
			Log.writeLog(e);
			return 1;
		}
		return 0;
	}

	/**
	 * Returns 0 after writing, and also returns 0 without touching the file when nLen <= 0. It
	 * returns 1 for a bad name or an exception, and 2 for a bad offset. The file and its folders
	 * are created first, so a new file has length 0 and only offset 0 is accepted.
	 */
	public static int WriteFile_Api(String fileName, byte[] data , int nOffSet, int nLen)
	{
		/*判断输入参数*/
		if (fileName == null)
		{
			return 1;
		}

		try {

			fileName = ChangDir(fileName);               /*转换路径*/

			if (fileName == null)
			{
				return 1;        /*文件参数错误*/
			}
			
			if (nLen <= 0) {
				return 0;
			}
			
			CreateAppFolder(fileName);                   /*确保文件所在文件夹存在*/
			
			File f = new File(fileName);					/*生成文件句柄*/
			RandomAccessFile ff = new RandomAccessFile(f, "rw");
			try {

			// An offset equal to the length appends. Anything beyond would leave a gap, so it is
			// rejected.
			if (nOffSet < 0 || nOffSet > ff.length())
			{
				ff.close();
				return 2;     /*文件定位错误*/
			}
			
			ff.seek(nOffSet);                            /*定位*/
			ff.write(data, 0, nLen);                     /*写入数据*/
			// Forces the written bytes to storage before returning.
			ff.getFD().sync();                           /*数据写入硬盘*/
			ff.close();                                  /*关闭文件句柄*/
			} finally {
				ff.close();
			}
		}
		catch (Exception e) {
			Log.writeLog(e);
			return 1;
		}
		return 0;
	}
	
	
	/**
	 * Deletes first so that bytes from a longer old file cannot survive past nLen. The delete
	 * result is ignored, so a missing file is fine.
	 */
	public static int SaveWholeFile_Api(String fileName, byte[] data , int nLen)
	{
		DelFile_Api(fileName);
		return WriteFile_Api(fileName, data, 0, nLen);
	}
	/*文件大小为int型返回值*/
	public static int GetFileSize_Api(String iFileName)
	{
		// Returns 0 for a null or unconvertible name, a missing file and an exception, so callers
		// cannot tell these apart from an empty file.
		int iRet = 0;

		if (iFileName == null)
		{
			return 0;
		}

		try {

			iFileName = ChangDir(iFileName);   // 转换路径

			if (iFileName == null) {
				return 0;   // 文件参数错误
			}
			if (!fileIsExists(iFileName)) {
				android.util.Log.d("fileApi","log path "+iFileName);
				return iRet;  // 文件名称错误
			}

			File file = new File(iFileName);

			iRet = (int) file.length();

		} catch (Exception e) {
			Log.writeLog(e);
		}
		return iRet;
	}
		
	/**
	 * Returns 0 when deleted, 1 for null, 2 for an unconvertible name, 3 if missing, and 10 on an
	 * exception. The file is opened read-write before the delete, so a file that cannot be opened
	 * that way gives 10.
	 */
	public static int DelFile_Api(String FileName)
	{
		if(FileName == null)
		{
			return 1;
		}
		
		try
		{
			FileName = ChangDir(FileName);// 转换路径

			if(FileName == null){
				return 2;
			}
			
			if(!fileIsExists(FileName)) {
				 return 3;
			}
			
			File f = new File(FileName);
			RandomAccessFile ff = new RandomAccessFile(f,"rw");
			f.delete();
			ff.getFD().sync();
			ff.close();
		}
		catch(Exception e)
		{
			return 10;     // 未定义错误
		}

		return 0;
	}

	/**
	 * Same read rules as ReadFile_Api, but on the fixed shared file and with len passed by value,
	 * so the caller is not told how many bytes were read. The absolute path passes through
	 * ChangDir unchanged.
	 */
	public static int ReadAppShare_Api(int offset, byte[] data, int len)
	{
		int result;
		
		try
		{
			String fName = ChangDir(appShareFileName);

			if(fName == null) {
				result = 1;
				return result;
			}

			if(!fileIsExists(fName)) {
				result = 3;
				return result;
			}

			if(offset < 0 ) {
				result = 1;
				return result;
			}

			// Caps one request at 200*1024 = 204800 bytes. The same cap applies to
			// WriteAppShare_Api.
			if(len > 200*1024) { // 限制单次读取长度
				result = 1;
				return result;
			}

			File f = new File(fName);
			RandomAccessFile ff = new RandomAccessFile(f,"r");
			try {
			if(offset >= ff.length())
			{
				ff.close();
				result = 2;
				return result;
			}
			
			if(offset+len >=ff.length()) {
				len =(int) ff.length() - offset;
			}
			ff.seek(offset);
			ff.read(data,0,len);
			ff.close();
			} finally {
				ff.close();
			}
			result = 0;
		} catch (Exception e) {
			Log.writeLog(e);
			result = 1;
		}
		return result;
	}

	/**
	 * Same rules as WriteFile_Api (append at the end allowed, gaps rejected, sync before return),
	 * applied to the shared file with the 200 KiB cap.
	 */
	public static int WriteAppShare_Api(int offset, byte[] data, int len)
	{
		try
		{
			String fName = ChangDir(appShareFileName);
			if(fName == null){
				return 1;// 文件参数错误
			}
			if(len <=0) {
				return 0;
			}
			
			if(len >200*1024){// 限制单次写入长度
				return 1;
			}

			CreateAppFolder(fName);
			File f = new File(fName);
			RandomAccessFile ff = new RandomAccessFile(f,"rw");
			try {

			if (offset < 0 || offset > ff.length())
			{
				ff.close();
				return 2;
			}
			ff.seek(offset);
			ff.write(data,0,len);
			ff.getFD().sync();
			ff.close();
			} finally {
				ff.close();
			}
		}
		catch (Exception e) {
			Log.writeLog(e);
			return 1;
		}
		return 0;
	}

	private native static int FileCRC32(byte[] iFileName, int iNum, byte[] pbCrc32);

	public static int FileCRC32(String FileName, int iNum, byte[] pbCrc32)
	{
		// Appends a NUL before encoding so the native side receives a terminated name.
		return FileCRC32(CommonConvert.StringToBytes(FileName+"\0", FileNameEncoding), iNum, pbCrc32);
	}

	/**
	 * Uses the name as given, with no ChangDir. A file is deleted, and an empty directory is
	 * deleted. In a non-empty directory it recurses only into children whose names contain
	 * "Debug", and the directory itself is kept. A failed delete still returns 0.
	 */
	public static int DeleteDebug_Api(String name){
		try {
			File file = new File(name);
			if (file.isFile()){
				file.delete();
			}else if(file.isDirectory()){
				File files[] = file.listFiles();
				if(files == null||files.length == 0){
					file.delete();
				}else {
					for(int i =0; i < files.length; i++){
						String fileName = files[i].getName();
						if (fileName.contains("Debug")){
							DeleteDebug_Api(files[i].getPath());
						}
					}
				}
			}
		}catch (Exception e){
			Log.writeLog(e);
			return 1;
		}
		return 0;
	}

	/**
	 * Reads the file as GBK and returns its lines without line terminators. It returns null on any
	 * exception, including a missing file.
	 */
	public static List ReadFileLine(String str){
		List list = new ArrayList();
		try {
			InputStreamReader reader = new InputStreamReader(new FileInputStream(str),"GBK");
			BufferedReader bufferedReader = new BufferedReader(reader);
			try {
			String text = null;
			StringBuffer sb = new StringBuffer();
			while ((text = bufferedReader.readLine())!=null){
				list.add(text);
			}
			} finally {
				bufferedReader.close();
			}
		}catch (Exception e){
			Log.writeLog(e);
			return null;
		}
		return list;
	}

	/**
	 * Returns at once if the name already exists or has no '/'. Otherwise it creates the missing
	 * parent folders and an empty file, so later RandomAccessFile length checks see 0. Errors are
	 * only logged.
	 */
	public static void CreateAppFolder(String FileName)
	{
		try
		{
			FileName.trim();
			if (fileIsExists(FileName)) return;

			int index = FileName.lastIndexOf("/");
			if (index == -1) return;
			String path = FileName.substring(0,index);
			String Name = FileName.substring(index+1,FileName.length());

			/*确保路径存在*/
			File f = new File(path);

			f.mkdirs();

			f = new File(FileName);
			f.createNewFile();
		}
		catch (Exception e)
		{
			Log.writeLog(e);
		}
	}

	/**
	 * 在section下设置key对应的值
	 * 
	 * @param section
	 *            段落名称
	 * @param key
	 *            key
	 * @param value
	 *            值
	 */
	public static synchronized void setValue(String section, String key,
			Object value) {
		if (section == null) {
			return;
		}
		// Three modes: a null key removes the whole section, a null value removes that key, and
		// otherwise the value is stored, creating the section if needed.
		Map<String, Object> values = iniFile.get(section);
		if (key == null) {
			if (values == null) {
				return;
			}
			iniFile.remove(section);
		} else if (value == null) {
			if (values == null) {
				return;
			}
			// Iterates over a copy of the key set because removing from a HashMap while iterating
			// its own key view would throw.
			for (String oldValue : new ArrayList<String>(values.keySet())) {
				if (oldValue.contentEquals(key)) {
					values.remove(oldValue);
				}
			}
		} else {
			if (values == null) {
				values = new HashMap<String, Object>();
				iniFile.put(section, values);
			}
			values.put(key, value);
		}
	}

	/**
	 * 获取section下key对应的值
	 * 
	 * @param section
	 * @param key
	 * @return null 无值，非null 有值
	 */
	public static synchronized Object getValue(String section, String key) {
		Map<String, Object> values = iniFile.get(section);
		if (values != null) {
			return values.get(key);
		} else {
			return null;
		}
	}

	/**
	 * 获取section下的所有key值
	 * 
	 * @param section
	 * @return null 无值，非null 有值
	 */
	public static synchronized Map<String,Object> getKeySet(String section) {
		return iniFile.get(section);

	}

	/**
	 * 修改section名称
	 * 
	 * @param oldName
	 *            旧名称
	 * @param newName
	 *            新名称
	 */
	public static synchronized void changeSection(String oldName, String newName) {
		// If newName already exists, its section is replaced by the renamed one. Example: renaming
		// "A" to "B" when both exist leaves only "B", holding A's former keys.
		Map<String, Object> values = iniFile.get(oldName);
		if (values == null) {
			return ;
		}

		iniFile.remove(oldName);

		iniFile.put(newName, values);

	}

	/**
	 * 加载文件
	 * 
	 * @param filePath
	 *            文件路径
	 */
	public static synchronized void load(String filePath) {
		// Each line is trimmed before parsing. "[name]" starts a section named by the text up to
		// the first ']', and a repeated header replaces the earlier map. "k=v" is split at the
		// first '=', with both sides trimmed. Lines before the first header, or without '=', are
		// skipped. Read errors are printed and leave the map partly filled.
		try{
			// Switching to another file discards the previously loaded sections. For the same
			// file, the sections are re-read into the existing map.
			if(iniPath == null)
			{
				iniPath = filePath;
				iniFile = new HashMap<String,Map<String, Object>>();
			}else if(filePath != iniPath)
			{
				iniPath = filePath;
				iniFile = new HashMap<String,Map<String, Object>>();
			}

			if(iniFile == null)
			{
				iniFile = new HashMap<String,Map<String, Object>>();
			}

			InputStreamReader is = new InputStreamReader(new FileInputStream(filePath),"GBK");
			BufferedReader reader = new BufferedReader(is);
			try {

			String line = reader.readLine();

			String sectionName = null;
			while (line != null) {
				line = line.trim();
				if (line.startsWith("[") && line.indexOf("]") > 0) {
					Map<String, Object> values = new HashMap<String, Object>();
					sectionName = line.substring(1, line.indexOf("]"));
					if (sectionName != null) {
						iniFile.put(sectionName, values);
					}
				} else if (sectionName != null && line.indexOf("=") >= 0) {
					Map<String, Object> values = iniFile.get(sectionName);
					String key = line.substring(0, line.indexOf("="));
					if (key != null) {
						key = key.trim();
						String value = line.substring(line.indexOf("=") + 1);
						if (value != null) {
							value = value.trim();
						}
						values.put(key, value);
					}
				}
				line = reader.readLine();
			}
			} finally {
				reader.close();
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}


	}

	/**
	 * 写入文件
	 *
	 * @param filePath
	 *            文件路径
	 * @return 错误码  SaveWholeFile_Api 的返回值，异常时 5
	 */
	public static synchronized int write(String filePath)
	{
		// Writes each section as "[name]" followed by "key=value" lines, all ending in CRLF and
		// encoded as GBK. Order follows HashMap iteration, not the original file. Returns
		// SaveWholeFile_Api's code, or 5 on an exception. Either way the cache is cleared, so the
		// next access must call load again.
		int result = 0;

		try
		{
			StringBuilder sb = new StringBuilder("");

			for (String sectionName : iniFile.keySet()) {
				sb.append("[");
				sb.append(sectionName);
				sb.append("]");
				sb.append("\r\n");
				Map<String, Object> values = iniFile.get(sectionName);
				for (String key : values.keySet()) {
					sb.append(key);
					sb.append("=");
					sb.append(values.get(key));
					sb.append("\r\n");
				}
			}


			byte[] buffer = sb.toString().getBytes("GBK");
			result = SaveWholeFile_Api(filePath,buffer,buffer.length);

		} catch (Exception e) {
			e.printStackTrace();
			result = 5;
		}
		iniFile = null;

		iniPath = null;

		return result;
	}


	/**
	 * 获取ini文件段落对应的值
	 *
	 * @param section	段落信息
	 * @param key		Key
	 * @param Default	无值时默认值
	 * @param buffer	输出值
	 * @param FileName	文件名称
	 * @return 0		成功
	 * @return 1		文件名称错误
	 * @return 2		无信息,且未设置默认信息
	 */
	public static int GetPrivateProfileString_Api(	String section, String key,
													String Default,	byte[] buffer,
													String FileName)
	{
		int iRet = 0;

		// ChangDir turns a null name into null, so a null FileName also returns 1.
		FileName = ChangDir(FileName);

		if(FileName == null )
		{
			iRet = 1;
			return iRet;
		}

		String result;
		// Holding the lock across load and getValue stops another thread from swapping iniFile in
		// between.
		synchronized (FileApi.class) {
			load(FileName);

			result = (String)getValue(section, key);
		}

		if(result == null)
		{
			if(Default == null)
			{
				iRet = 2;
				return iRet;

			}else
			{
				result = Default;
			}
		}

		// The copy is capped at buffer.length-1, so the zeroed last byte stays as a terminator.
		// Example: with an 8-byte buffer and a 10-byte value, 7 bytes are copied and byte 7 stays
		// 0.
		ByteUtils.memset(buffer,(byte)0,buffer.length);

		try {
			byte[] retBuffer = result.getBytes("GBK");
			ByteUtils.memcpy(buffer, retBuffer,(retBuffer.length <= (buffer.length-1))?retBuffer.length:buffer.length-1);
		} catch (Exception e) {
			e.printStackTrace();
			iRet = 1;
			return iRet;
		}

		return(iRet);
	}

	/**
	 * 获取ini文件对应段落中Section的值
	 *
	 * @param section		段落信息
	 * @param buffer		输出值
	 * @param FileName		文件名称
	 * @return 0			成功
	 * @return 1			文件名称错误
	 * @return 2			无值
	 * @return 3			转换失败
	 */
	public static int GetPrivateProfileSection_Api(	String section,
													byte[] buffer,
													String FileName)
	{
		// Returns 2 for an unknown section. Otherwise it copies all "key=value" pairs, separated
		// by LF (not CRLF), into buffer under the same cap-and-terminator rule as
		// GetPrivateProfileString_Api.
		int iRet = 0;

		FileName = ChangDir(FileName);

		if(FileName == null )
		{
			iRet = 1;
			return iRet;
		}

		StringBuilder sb = new StringBuilder("");

		synchronized (FileApi.class) {
			load(FileName);

			Map<String,Object>map = getKeySet(section);

			if(map == null)
			{
				iRet = 2;
				return iRet;
			}

			for (String key : map.keySet()) {
				sb.append(key);
				sb.append("=");
				sb.append(map.get(key));
				sb.append("\n");
			}
		}

		ByteUtils.memset(buffer,(byte)0,buffer.length);
		try {
			byte[] retBuffer = sb.toString().getBytes("GBK");
			ByteUtils.memcpy(buffer, retBuffer,(retBuffer.length <= (buffer.length-1))?retBuffer.length:buffer.length-1);
		} catch (Exception e) {
			e.printStackTrace();
			iRet = 3;
			return iRet;
		}


		return(iRet);
	}

	/**
	 * 写入ini文件
	 *
	 * @param section 	段落信息
	 * @param KeyName 	key
	 * @param KeyValue 	值
	 * @param FileName 	文件名称
	 * @return 0    	成功
	 * @return 1   		参数错误
	 * @return 5   		失败
	 */

	public static int WritePrivateProfileString_Api(String section, String KeyName, String KeyValue, String FileName)
	{
		// Load, change and write-back all run under one lock, so concurrent writers cannot lose
		// each other's edits. A null KeyName removes the section and a null KeyValue removes the
		// key, following setValue.
		int iRet = 0;

		FileName = ChangDir(FileName);

		if(FileName == null )
		{
			iRet = 1;
			return iRet;
		}

		synchronized (FileApi.class) {
			load(FileName);

			setValue(section,KeyName,KeyValue);

			iRet = write(FileName);
		}

		return iRet;
	}

	/**
	 * 修改ini文件段落名
	 *
	 * @param section 	旧段落信息
	 * @param NewName 	新段落信息
	 * @param FileName 	文件名称
	 * @return 0    	成功
	 * @return 1   		文件名称错误
	 */

	public static int ChangePrivateProfileSectionName_Api(String section, String NewName, String FileName)
	{
		// The file is written back even when the old section does not exist, so the return code
		// reflects the save, not whether a rename happened.
		int iRet = 0;

		FileName = ChangDir(FileName);

		if(FileName == null )
		{
			iRet = 1;
			return iRet;
		}

		synchronized (FileApi.class) {
			load(FileName);

			changeSection(section,NewName);

			iRet = write(FileName);
		}

		return(iRet);
	}
}
