/*
 * Runs Runnables on one of two lazily built static executors, chosen by the bitmap flag, and can
 * find and stop a TaskRunnable still waiting in the chosen queue. Each public entry builds both
 * executors through instance() before using them.
 */
package com.alnolia.shopping.thread;

import com.alnolia.shopping.http.IHttpTask;
import com.alnolia.shopping.http.TaskRunnable;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool
{
	private static ThreadPool mThreadPool = null;
	private static ThreadPoolExecutor bitmapThreadPool = null;
	private static ThreadPoolExecutor threadPool = null;

	private ThreadPool()
	{
		// Both queues are unbounded, so once five core threads are busy further tasks wait in the
		// queue; rejected tasks run on the calling thread.
		threadPool = new  ThreadPoolExecutor(5, 10, 3, TimeUnit.SECONDS
				, new LinkedBlockingDeque<Runnable>()
				, new ThreadPoolExecutor.CallerRunsPolicy());
		bitmapThreadPool = new ThreadPoolExecutor(5, 10, 3, TimeUnit.SECONDS
				, new LinkedBlockingDeque<Runnable>()
				, new ThreadPoolExecutor.CallerRunsPolicy());
	}
	
	/**
	 * Synchronized so that concurrent first calls create the executors only once.
	 */
	private static synchronized void instance()
	{
		if(mThreadPool == null)
		{
			mThreadPool = new ThreadPool();
		}
	}
	
	public static void execute(Runnable runnable)
	{
		instance();
		if(threadPool != null)
		{
			threadPool.execute(runnable);
		}
	}
	
	public static void execute(Runnable runnable,boolean mbitmap)
	{
		if (mbitmap) 
		{
			instance();
			if(bitmapThreadPool != null)
			{
				bitmapThreadPool.execute(runnable);
			}
		}
		else
		{
			execute(runnable);
		}
	}
	
	public static void stop(IHttpTask<?> wtask,boolean mbitmap) throws Throwable
	{
		TaskRunnable tr = getRunnable(wtask, mbitmap);
		
		if(tr != null)
		{
			tr.stop();
		}
	}
	
	public static TaskRunnable getRunnable(IHttpTask<?> task,boolean mbitmap) throws Throwable
	{
		instance();
		BlockingQueue<Runnable> wQueue;
		if (mbitmap) 
		{
			wQueue = bitmapThreadPool.getQueue();
		}
		else
		{
			wQueue = threadPool.getQueue();
		}
		if(wQueue != null)
		{
			// Only queued tasks are scanned, because a task already taken by a worker thread is no
			// longer in getQueue(), so null comes back for it; matching relies on
			// TaskRunnable.equals against the given task.
			Iterator<Runnable> iterator = wQueue.iterator();
			while (iterator.hasNext()) 
			{
				Runnable runnable = iterator.next();
				if(runnable instanceof TaskRunnable)
				{
					TaskRunnable tr = (TaskRunnable) runnable;
					if (tr.equals(task))
					{
						return tr;
					}
				}
			}
		}
		return null;
	}
}
