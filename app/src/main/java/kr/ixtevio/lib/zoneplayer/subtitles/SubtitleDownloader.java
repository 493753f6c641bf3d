package kr.ixtevio.lib.zoneplayer.subtitles;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

/**
 * 자막 파일을 다운로드
 */
public class SubtitleDownloader implements ZonePlayerConstants{

	
	private Context appContext;
	
	/** 커넥션 타임아웃 - 5초 */
	private final int connectTimeout = 5000;
	
	/** 한번에 읽고 쓸 사이즈 */
	private final int bufferSize = 1024;
	
	public SubtitleDownloader(Context context){
		appContext = context;
	}
	
	
	/**
	 * 자막 파일로 사용 될 빈 껍데기 파일을 생성한다. 
	 * 
	 * @param context 현재 context
	 * @param url 자막 다운로드가 될 URL
	 * @return 생성된 파일. 파일 이름이 캐시 폴더 밖을 가리키면 null
	 */
	public File createCacheFile(Context context, String url)
	{
		File cacheFile = null;
		
		String cacheFileName = Uri.parse(url).getLastPathSegment(); // c89a818c-18v2.srt
		
		File cacheDir = context.getCacheDir();
		cacheFile = new File(cacheDir,cacheFileName);
		
		if(!isInCacheDir(cacheDir, cacheFile))
		{
			Logger.log("invalid subtitle file name: " + cacheFileName);
			return null;
		}
		
		// An existing file is kept as it is, since createNewFile only creates a missing one.
		// download later overwrites it.
		try{cacheFile.createNewFile();}catch(IOException e){Logger.log(e.getMessage());}

		return cacheFile;
	}
	
	/**
	 * "캐시 폴더" 위치의 모든 파일을 삭제
	 * @param context 현재 context
	 */
	public void clearCacheDir(Context context){
		
		File[] files = context.getCacheDir().listFiles();

		for(File file : files)
		{
			// Only direct children are removed; File.delete fails on a non-empty folder.
			if(file !=null && file.exists()) file.delete();
		}
		
	}
	
	/**
	 * 저장된 예전 자막 파일을 삭제하고 자막 정보를 초기화
	 */
	public void deleteCachedSubtitle()
	{	
		String filePath = PlayerPrefs.getSubtitlesFile(appContext);
		
		File oldFile = new File(filePath);
		
		if(oldFile.exists())
		{
			oldFile.delete();
		}
		
		// The stored path is cleared even if the file was already gone.
		PlayerPrefs.setSubtitlesFile(appContext, null);
	}
	
	
	/**
	 * 지정된 URL에서 주어진 파일로 다운 로딩
	 *  
	 * @param fromSource 다운 로드 할 url
	 * @param toFile 로컬에서 저장 될 파일
	 * @return 성공하면 0, 소스가 비었거나 커넥션을 열 수 없으면 -9999
	 */
	public int download(String fromSource, File toFile)
	{
		if(StringUtils.isBlank(fromSource))
		{
			return NO_VALUE_CODE;
		}
		
		// "https" URLs also start with "http" and go through HttpURLConnection. Any other text is
		// treated as a local file path.
		if(StringUtils.startsWithText(fromSource, "http"))
		{
			HttpURLConnection con = null; 

			try
			{
				con = (HttpURLConnection) new URL(fromSource).openConnection();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
	
			if(con == null)
			{
				return NO_VALUE_CODE;
			}
	
			try
			{
				con.setConnectTimeout(connectTimeout);
				con.setRequestMethod("GET");
			}
			catch(ProtocolException e)
			{
				e.printStackTrace();
			}
	
			FileOutputStream fout 			= null;
			BufferedInputStream bufInStream = null;
			BufferedOutputStream bufOutStream 	= null;
	
			byte[] buffer	 			= new byte[bufferSize];
			int readCount 		 		= 0;
	
			//이전에 생성한 빈 널 파일 객체를 사용한다
			try
			{
				// false truncates any earlier content rather than appending to it.
				fout = new FileOutputStream(toFile, false);
				bufInStream = new BufferedInputStream(con.getInputStream());
				bufOutStream = new BufferedOutputStream(fout, bufferSize);
	
				while((readCount = bufInStream.read(buffer, 0, bufferSize)) != -1)
				{
					bufOutStream.write(buffer, 0, readCount);
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				con.disconnect();
				return NO_VALUE_CODE;
			}
			finally
			{
				try
				{
					if (bufOutStream != null)
					{
						// Flushing first writes out the last partly filled buffer before the
						// streams close.
						bufOutStream.flush();
						bufOutStream.close();
					}
					if (fout != null)
					{
						fout.close();
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
	
			con.disconnect();
			
		}
		else
		{
			//없는 파일은 그냥 빈 파일로 성공하도록 함.
			File sourceFile = new File(fromSource);
			if(sourceFile.exists()){
				
				//로컬 파일인 경우 그냥 캐시 폴더로 파일 다운로드 개념으로 복사만..
				try {
				    FileInputStream in = new FileInputStream(sourceFile);
				    FileOutputStream out = new FileOutputStream(toFile);
				    
				    byte[] buf = new byte[bufferSize];
				    
				    int count; while((count = in.read(buf, 0, buf.length)) != -1) {
				        out.write(buf, 0, count);
				    }
				    
				    out.close();
				    in.close();
				      
					} catch (Exception e) {
						e.printStackTrace();
				    }
			}
		}

		// Also reached after a failed local copy, and when the local source is missing,
		// so 0 can leave an empty or partial file.
		return 0;
	}

	/**
	 * 캐시 폴더에 임시 파일을 생성한다.
	 * 
	 * @param context 현재 context
	 * @param url 자막 다운로드가 될 URL
	 * @return 생성된 파일. 실패하면 null
	 */
	public File createTempCacheFile(Context context, String url){
		
		File tmpFile = null;
		
		String cacheFileName = Uri.parse(url).getLastPathSegment(); // c89a818c-18v2.srt		
		File cacheDir = context.getCacheDir();
		
		// File.createTempFile names the file prefix + random digits + ".tmp", so the prefix plus a
		// sample digit is checked to catch a decoded last segment such as ".." or one holding "/".
		if(!isInCacheDir(cacheDir, new File(cacheDir, cacheFileName + "0")))
		{
			Logger.log("invalid subtitle file name: " + cacheFileName);
			return null;
		}
		
		try {
			tmpFile = File.createTempFile(cacheFileName, null, cacheDir);
		} catch (IOException e) {
			Logger.log(e.getMessage());
		}
		
		return tmpFile; 
		
	}

	/**
	 * 파일이 캐시 폴더 바로 아래에 위치하는지 확인한다.
	 */
	private static boolean isInCacheDir(File cacheDir, File file)
	{
		try {
			// Canonical paths resolve "..", "." and symbolic links. Only a file whose parent is
			// the cache folder itself passes; subfolders are rejected.
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(cacheDir.getCanonicalFile());
		} catch (IOException e) {
			Logger.log(e.getMessage());
			return false;
		}
	}

}
