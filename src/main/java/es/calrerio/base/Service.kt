package es.calrerio.base

import android.app.Activity
import android.util.Log
import es.calrerio.support.Share
import java.util.Date

class Service
{
	/**
	 * Enable debug traces
	 */
	var DEBUG_MODE = false
		private set

	private var shareHelper = Share()

	fun setDebugMode(debugMode: Boolean)
	{
		DEBUG_MODE = debugMode
		if(DEBUG_MODE)
		{
			Log.i(TAG, "Build timestamp: " + Date(1600173967432L))
		}
	}

	fun composeEmail(to: String, subject: String, body: String?, attachment: String?, activityTitle: String?)
	{
		// Needs init to have stored a non-null activity first.
		shareHelper.composeEmail(mUnityActivity, to, subject, body, attachment, activityTitle)
	}

	companion object
	{
		/**
		 * Tag for logging
		 */
		const val TAG = "Service"
		const val EMAIL_REQUEST = 1

		private lateinit var instance: Service
		private lateinit var mUnityActivity: Activity
		var isInitialized = false

		// Throws if init has not run yet, because instance is lateinit.
		@JvmStatic fun getInstance() : Service
		{
			return instance
		}

		// Only the first call with an activity takes effect; later calls log an error and keep
		// the existing instance and activity.
		@JvmStatic fun init(unityActivity: Activity?)
		{
			if (isInitialized)
			{
				Log.e(TAG, "Service.init called second time!")
				return
			}

			instance = Service()

			if(unityActivity == null)
			{
				Log.e(TAG, "unityActivity is null!")
				throw Exception("unityActivity is null!")

			}
			mUnityActivity = unityActivity
			isInitialized = true
		}
	}
}
