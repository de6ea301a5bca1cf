/*
 * Runs a download queue for videos on Android: each queued video is fetched as an m3u8 playlist
 * whose flv segments are saved one by one into the video's own directory, and an interrupted
 * download resumes at a saved segment index and byte offset. Clients bind to the service and drive
 * it through the public methods; progress reaches them through refreshList and the registered
 * listener. Every Video's state field (0 paused, 1 waiting, 2 downloading, 3 initializing) is
 * shared between the main thread and the worker threads. It is both the scheduling signal and the
 * stop flag that background loops poll. startWaitingTask starts at most one waiting video, and
 * only while no video is in state 2 or 3.
 */
package com.selritra.raiders.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.selritra.raiders.biz.VideoBiz;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.exception.NetException;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.net.base.HttpStringHandler;
import com.selritra.raiders.net.base.SyncHttpClient;
import com.selritra.raiders.utility.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {

	private static final String TAG = "DownloadService";

	public final static int DOWNLOAD_BEGIN = 0;
	public final static int DOWNLOAD_ALREADY_BEGIN = 1;
	public final static int DOWNLOAD_FINISH = 2;

	private final static int EXECUTOR_SIZE = 2;

	private static ExecutorService TASK_EXECUTOR = null;

	static {
		// Shared by every instance of the service; tasks started with executeOnExecutor run on
		// these two threads instead of AsyncTask's default serial executor.
		TASK_EXECUTOR = Executors.newFixedThreadPool(EXECUTOR_SIZE);
	}

	/**
	 * One entry per queued video. Entries here are never executed themselves: each run uses a
	 * fresh M3u8Downloader wrapping the same Video object, so state changes made through an entry
	 * reach the running task.
	 */
	private ArrayList<M3u8Downloader> mTaskList = new ArrayList<M3u8Downloader>();

	private OnDowanloadListener mProgressListener;

	public interface OnDowanloadListener {
		public void onRefreshList(ArrayList<Video> videolist);
	}

	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	public void setOnprogressListener(OnDowanloadListener listener) {
		mProgressListener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		MyLog.d(TAG, "onbind");
		return new DownloadBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pausing only sets state 0; running loops notice it at their next check and stop on their
		// own.
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			downloader.pause();
		}
	}

	// 状态: 0 暂停, 1 等待, 2 下载中, 3 初始化
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//加载数据库中保存的、尚不在列表中的下载任务, 置为暂停
		ArrayList<Video> cachingList = VideoBiz.getInstance(getApplicationContext()).getVideoCaching();
		// Loads unfinished downloads from the database, skipping ids already queued so repeated
		// starts add no duplicates. Loaded entries are set to paused and nothing is started.
		Iterator<Video> it = cachingList.iterator();
		while (it.hasNext()) {
			Video video = it.next();
			if (isDownloadList(video)) {
				continue;
			}
			video.setState(0);
			M3u8Downloader downloader = new M3u8Downloader(video);
			mTaskList.add(downloader);
		}
		return START_STICKY;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		MyLog.d(TAG, "onrebind");

	}

	public void refreshList() {
		// The snapshot holds the same Video references as the tasks, not copies, so listeners see
		// later state changes too.
		ArrayList<Video> videolist = new ArrayList<Video>();
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			videolist.add(downloader.getVideo());
		}
		if (mProgressListener != null) {
			mProgressListener.onRefreshList(videolist);
		}
	}

	public ArrayList<Video> getDownloadList() {
		ArrayList<Video> cachingList = new ArrayList<Video>();
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			cachingList.add(downloader.getVideo());
		}
		return cachingList;
	}

	//删除视频下载任务  同时清除保存下来的视频文件
	private int deleteDownload(Video video) {
		// Removes every entry with a matching id. Setting state 0 first makes a task still running
		// on that Video stop at its next check before its database record and directory are
		// deleted.
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			if (downloader.getVideo().getId() == video.getId()) {
				downloader.getVideo().setState(0);
				cleanFile(downloader.getVideo());
				it.remove();
			}
		}
		return 0;
	}

	//清除下载数据
	private void cleanFile(Video video) {
		VideoBiz.getInstance(getApplicationContext()).deleteVideoFromCaching(video);
		FileUtil futil = FileUtil.getInstance(getApplicationContext());
		futil.deleteDirectory(futil.getVideoFilesDir(video.getId()));
	}

	public int deleteMutiDownload(ArrayList<Video> videolist) {
		Iterator<Video> it = videolist.iterator();
		while (it.hasNext()) {
			Video video = it.next();
			deleteDownload(video);
		}
		// Picks up the next waiting video in case a deleted one was the active download.
		startWaitingTask();
		return 0;
	}

	//开始下载
	public int beginDownload(Video video) {
		// Every video in state 2 becomes waiting, so its running loop breaks. The chosen video is
		// started at once without waiting for the old task to end. Example: A downloading, B
		// paused, beginDownload(B): A becomes 1 and B's task starts; when A's task ends,
		// startWaitingTask finds B in state 2 or 3 and starts nothing.
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			//将正在下载的全部置于等待状态
			if (downloader.getVideo().getState() == 2) {
				downloader.getVideo().setState(1);
			}

			//在队列中找到要开始下载的video  并且开始下载
			if (video.getId() == downloader.getVideo().getId()) {
				M3u8Downloader task = new M3u8Downloader(downloader.getVideo());
				task.executeOnExecutor(TASK_EXECUTOR);
			}
		}
		refreshList();
		return 0;
	}

	public int beginAll() {
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			// Queues every video that is not downloading; startWaitingTask then starts the first
			// one only if nothing is active.
			if (downloader.getVideo().getState() != 2) {
				downloader.getVideo().setState(1);
			}
		}
		startWaitingTask();
		refreshList();
		return 0;
	}

	public int pauseDownload(Video video) {
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			if (downloader.getVideo().getId() == video.getId()) {
				MyLog.d(TAG, "暂停:" + downloader.getVideo().getTitle());
				downloader.pause();
			}
		}
		refreshList();
		return 0;
	}

	public int pauseAll() {
		// The listener is not notified here, unlike pauseDownload.
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			downloader.pause();
		}
		return 0;
	}

	public int cancleDownload(Video video) {
		return 0;
	}

	public int cancleAll() {
		return 0;
	}

	/**
	 * 下载列表里面的视频不再重复插入
	 * @param video
	 * @return 0 已插入, 1 已在下载列表中
	 */
	public int insertDownload(Video video) {
		int flag;
		// Duplicates are detected by id only.
		if (isDownloadList(video)) {
			flag = 1;
		} else {
			video.setType(2);
			video.setDownload(true);
			// isFirst 1 makes the first run fetch and parse the playlist before downloading.
			video.setIsFirst(1);
			video.setState(1);
			M3u8Downloader task = new M3u8Downloader(video);
			mTaskList.add(task);
			startWaitingTask();
			VideoBiz.getInstance(getApplicationContext()).saveVideoToCaching(video);
			flag = 0;
		}
		return flag;
	}

	/**
	 * 是否在下载列表中
	 * @param video
	 * @return
	 */
	public boolean isDownloadList(Video video) {
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			if (downloader.getVideo().getId() == video.getId()) {
				return true;
			}
		}
		return false;
	}

	private void startWaitingTask() {
		// First pass: any video in state 2 or 3 means a download is active, so nothing new starts.
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			if (downloader.getVideo().getState() == 2
				|| downloader.getVideo().getState() == 3) {
				MyLog.d(TAG, "have downloading");
				return;
			}
		}

		it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			MyLog.d(TAG, "state=" + downloader.getVideo().getState()
				+ "：" + downloader.getVideo().getTitle());
			if (downloader.getVideo().getState() == 1) {
				MyLog.d(TAG, "开始:" + downloader.getVideo().getTitle());
				Video video = downloader.getVideo();
				// An AsyncTask instance can be executed only once, so a new task wraps the same
				// Video each time.
				M3u8Downloader task = new M3u8Downloader(video);
				task.executeOnExecutor(TASK_EXECUTOR);
				break;
			}
		}
		refreshList();

	}

	/**
	 * Background job for one video: optional playlist setup, then a sequential segment download.
	 * Every stage polls the video state so a pause or failure ends it early.
	 */
	class M3u8Downloader extends AsyncTask<Void, Integer, Void> {

		private Video mVideo;
		private DefaultHttpClient mHttpClient;

		public M3u8Downloader(Video video) {
			mHttpClient = new DefaultHttpClient();
			mVideo = video;
		}

		public Video getVideo() {
			return mVideo;
		}

		/**
		 * Runs on the main thread. State 2 here means the segment loop ran to the end without a
		 * pause or an error setting state 0 or 1. Only then is the video moved from the caching
		 * table to the cached table and dropped from the queue.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mHttpClient.getConnectionManager().shutdown();
			MyLog.d(TAG, "finish:state=" + mVideo.getState());
			if (mVideo.getState() == 2) {
				MyLog.d(TAG, "remove:" + mTaskList.size());
				removeTask(mVideo);
				MyLog.d(TAG, "remove:" + mTaskList.size());
				VideoBiz.getInstance(getApplicationContext()).deleteVideoFromCaching(mVideo);
				VideoBiz.getInstance(getApplicationContext()).saveVideoToCached(mVideo);
			}
			MyLog.d(TAG, "结束：" + mVideo.getTitle());
			startWaitingTask();
			refreshList();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// publishProgress is called without values; it only triggers a list refresh.
			if (mProgressListener != null) {
				refreshList();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// State 3 keeps startWaitingTask from starting another video during setup.
			mVideo.setState(3);
			publishProgress();
			ArrayList<String> urllist = new ArrayList<String>();
			int isFirst = mVideo.getIsFirst();
			// If setup is aborted, isFirst stays 1, so the next run repeats the playlist fetch.
			if (isFirst == 1) {
				if (mVideo.getState() == 0 ||
					mVideo.getState() == 1) {
					return null;
				}
				urllist = init();
				if (mVideo.getState() == 0 ||
					mVideo.getState() == 1) {
					return null;
				}
				long total = getTotalSize(urllist);
				if (mVideo.getState() == 0 ||
					mVideo.getState() == 1) {
					return null;
				}
				mVideo.setTotal(total);
				mVideo.setUrllist(urllist);
				mVideo.setIsFirst(0);
				VideoBiz.getInstance(getApplicationContext()).saveVideoToCaching(mVideo);
			} else {
				urllist = mVideo.getUrllist();
			}
			// Segments before this saved index are skipped. Example: five urls and flv_count 3
			// download only segments 3 and 4.
			int flv_pos = mVideo.getFlv_count();

			mVideo.setState(2);
			publishProgress();
			for (int i = 0; i < urllist.size(); i++) {
				if (i >= flv_pos) {
					download(urllist.get(i), i);
				}
				// download sets state 0 on network or file errors, so this check also ends the
				// loop after a failure.
				if (mVideo.getState() == 0 ||
					mVideo.getState() == 1) {
					break;
				}
			}
			return null;
		}

		public void pause() {
			mVideo.setState(0);
		}

		/**
		 * 获取所有flv文件的总大小
		 * @param urllist
		 * @return
		 */
		private long getTotalSize(ArrayList<String> urllist) {
			// Issues a full GET per segment just to read its Content-Length. It then consumes the
			// entity so the client's connection is released before the next request. It also
			// creates an empty file for each segment.
			long size = 0;
			for (int i = 0; i < urllist.size(); i++) {
				if (mVideo.getState() == 0 ||
					mVideo.getState() == 1) {
					return 0;
				}
				try {
					MyLog.d(TAG, "getsize");
					HttpGet httpGet = new HttpGet(urllist.get(i));
					HttpResponse httpResponse = mHttpClient.execute(httpGet);
					HttpEntity entity = httpResponse.getEntity();
					File flvFile = new File(FileUtil.getInstance(getApplicationContext()).getVideoFilesDir(
						mVideo.getId()), i + ".flv");
					if (!flvFile.exists()) {
						flvFile.createNewFile();
					}
					long filesize = entity.getContentLength();
					entity.consumeContent();
					size += filesize;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// The loop continues, but its next state check returns 0.
					mVideo.setState(0);
				} catch (IOException e) {
					e.printStackTrace();
					mVideo.setState(0);
				}
			}
			return size;
		}

		/**
		 * 下载文件
		 * @param uri
		 */
		private void download(String uri, int flv_count) {
			HttpGet get = new HttpGet(uri);
			RandomAccessFile raf = null;
			InputStream is = null;
			File flvFile = new File(FileUtil.getInstance(getApplicationContext()).getVideoFilesDir(
				mVideo.getId()), flv_count + ".flv");

			// The segment index is saved before fetching so a resume starts with this segment.
			mVideo.setFlv_count(flv_count);
			VideoBiz.getInstance(getApplicationContext()).updateVideo(mVideo);

			try {
				raf = new RandomAccessFile(flvFile, "rwd");
				// Writing resumes at the byte offset saved for this segment.
				raf.seek(mVideo.getFlv_complete());
				// The request carries no Range header, so the server sends the segment from its
				// start and the loop below discards the bytes already on disk.
				HttpEntity entity = mHttpClient.execute(get).getEntity();
				MyLog.d(TAG, "rangesize=" + entity.getContentLength());
				is = entity.getContent();

				byte[] buffer = new byte[1024];
				int length = -1;
				long complete = mVideo.getComplete();
				long flv_complete = mVideo.getFlv_complete();
				long single_complete = 0;
				int publish_limit = 0;
				while ((length = is.read(buffer)) != -1) {
					// 暂停时保留当前分片进度, 以便继续下载
					if (mVideo.getState() == 0
						|| mVideo.getState() == 1) {
						// Returning here keeps flv_complete, so the next run resumes inside this
						// segment; finally still closes the streams.
						return;
					}
					// Example with flv_complete 2500 and 1024-byte reads: the first two reads are
					// skipped (single_complete 1024, then 2048). The third gives skip 452 and
					// writes 572 bytes, making flv_complete 3072. From then on single_complete
					// equals flv_complete and skip is 0.
					if (single_complete + length <= flv_complete) {
						publish_limit++;
						single_complete += length;
						continue;
					}
					int skip = (int) (flv_complete - single_complete);
					raf.write(buffer, skip, length - skip);
					complete += length - skip;
					flv_complete += length - skip;
					mVideo.setComplete(complete);
					mVideo.setFlv_complete(flv_complete);
					// Progress is stored after every buffer so it survives a crash or kill.
					VideoBiz.getInstance(getApplicationContext()).updateVideo(mVideo);

					// publish_limit counts skipped reads too; the listener is refreshed on every
					// 50th read.
					if (publish_limit % 50 == 0) {
						publishProgress();
						MyLog.d(TAG, "");
						MyLog.d(TAG, "complete=" + complete);
						MyLog.d(TAG, "flv_complete:" + flv_complete);
					}
					publish_limit++;
					single_complete += length;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mVideo.setState(0);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				mVideo.setState(0);
				return;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only after the segment was read to its end, so the next segment starts at
			// offset 0; complete stays cumulative.
			mVideo.setFlv_complete(0);
		}

		private ArrayList<String> init() {
			MyLog.d(TAG, "init");
			SyncHttpClient client = new SyncHttpClient(getApplicationContext());
			HttpStringHandler handler = new HttpStringHandler();
			File playlistFile = new File(FileUtil.getInstance(getApplicationContext()).getVideoFilesDir(mVideo.getId()),
				mVideo.getId() + ".m3u");
			FileOutputStream fos;
			ArrayList<String> urllist = new ArrayList<String>();
			try {
				// Fetches the playlist text synchronously into the handler.
				client.get(mVideo.getPlayUrl(), null, handler);
				if (!playlistFile.exists()) {
					playlistFile.createNewFile();
				}
				fos = new FileOutputStream(playlistFile);
				try {
					OutputStreamWriter writer = new OutputStreamWriter(fos);
					Pattern pattern = Pattern.compile("http://.*");
					String m3u8 = handler.getStringResult();
					Matcher matcher = pattern.matcher(m3u8);//匹配到了m3u8文档中的所有flv链接
					int count = 0;
					while (matcher.find()) {
						File flvfile = new File(FileUtil.getInstance(getApplicationContext()).getVideoFilesDir(
							mVideo.getId()), count + ".flv");
						urllist.add(matcher.group(0));
						MyLog.d(TAG, "int=" + m3u8.indexOf(matcher.group(0)));
						// Every occurrence of the url in the text becomes the absolute path of
						// count.flv, so the saved playlist points at local files in url order.
						m3u8 = m3u8.replace(matcher.group(0), flvfile.getAbsolutePath());
						count++;
					}
					MyLog.d(TAG, "create m3u8");
					writer.write(m3u8);
					writer.flush();
					mVideo.setLocalPath(playlistFile.getAbsolutePath());

				} catch (IOException e) {
					e.printStackTrace();
				} catch (NetException e) {
					e.printStackTrace();
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NetException e) {
				e.printStackTrace();
				mVideo.setState(0);
			}
			return urllist;
		}
	}

	public void removeTask(Video video) {
		Iterator<M3u8Downloader> it = mTaskList.iterator();
		while (it.hasNext()) {
			M3u8Downloader downloader = it.next();
			if (downloader.getVideo().getId() == video.getId()) {
				// The list is modified directly rather than through the iterator, so the break is
				// needed; calling next again would throw ConcurrentModificationException.
				mTaskList.remove(downloader);
				break;
			}
		}
	}
}
