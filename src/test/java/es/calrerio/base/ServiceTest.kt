/*
 * Checks that Service.init takes effect only once, that a null activity is rejected without
 * blocking a later init, and that debug mode logs exactly one build timestamp line. Service holds
 * its instance statically, so each test clears isInitialized first to start from a fresh init.
 */
package es.calrerio.base

import android.app.Activity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServiceTest
{
	private val activity = Robolectric.setupActivity(Activity::class.java)

	@Before
	fun reset()
	{
		// Without this, the instance and activity from an earlier test would carry over, and init
		// would only log the second-call message.
		Service.isInitialized = false
	}

	// Reads only messages under Service.TAG, so logs from other tags cannot break the exact-list
	// assertions.
	private fun logs() = ShadowLog.getLogsForTag(Service.TAG).map { it.msg }

	@Test
	fun initKeepsTheFirstInstanceAndActivity()
	{
		Service.init(activity)
		val first = Service.getInstance()
		Service.init(Robolectric.setupActivity(Activity::class.java))
		assertTrue(Service.isInitialized)
		assertSame(first, Service.getInstance())
		assertEquals(listOf("Service.init called second time!"), logs())
		// The chooser starts from the first activity, which shows that the second init replaced
		// neither the instance nor its activity.
		first.composeEmail("a@b.c", "", null, null, null)
		assertNotNull(shadowOf(activity).nextStartedActivity)
	}

	@Test
	fun initWithNullLogsAndThrows()
	{
		assertThrows(Exception::class.java) { Service.init(null) }
		assertEquals(listOf("unityActivity is null!"), logs())
		// Because the null call failed, this init is the first to succeed and still sets up the
		// instance.
		Service.init(activity)
		Service.getInstance().composeEmail("a@b.c", "", null, null, null)
		assertNotNull(shadowOf(activity).nextStartedActivity)
	}

	@Test
	fun debugModeLogsTheBuildTimestamp()
	{
		Service.init(activity)
		val service = Service.getInstance()
		service.setDebugMode(true)
		assertTrue(service.DEBUG_MODE && logs().single().startsWith("Build timestamp: "))
		ShadowLog.clear()
		service.setDebugMode(false)
		// The logs were cleared just before, so this checks that turning debug off writes nothing.
		assertFalse(service.DEBUG_MODE || logs().any())
	}
}
