/*
 * Verifies the intent that composeEmail starts: a chooser wrapping an ACTION_SEND email with
 * recipients, subject, body, title and a FileProvider attachment. The tests also cover the
 * fallbacks for empty inputs and the toast shown when no app can take the email. start
 * re-initializes Service on this test's activity, and email() unwraps the inner intent from the
 * next started chooser.
 */
package es.calrerio.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import es.calrerio.base.Service
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareTest
{
	private val activity = Robolectric.setupActivity(Activity::class.java)

	@Before
	fun start()
	{
		// Clearing the flag makes init bind to this test's activity, so the chooser can be found
		// on it rather than on an earlier test's.
		Service.isInitialized = false
		Service.init(activity)
	}

	private fun email(): Intent
	{
		val chooser = shadowOf(activity).nextStartedActivity
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		// The !! fails the test when the chooser carries no inner intent.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
	}

	@Test
	fun composeEmailSharesTheAttachment()
	{
		Service.getInstance().composeEmail("a@b.c", "Help", "Hi", "log text", "Send")
		val email = email()
		// The SENDTO mailto: selector narrows which apps can resolve the send intent to those that
		// handle email.
		assertEquals(listOf(Intent.ACTION_SEND, "mailto:", Intent.ACTION_SENDTO, "mailto:"), listOf(email.action, email.dataString, email.selector!!.action, email.selector!!.dataString))
		// The flags are compared exactly, so any added or missing flag fails the test.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK, email.flags)
		assertArrayEquals(arrayOf("a@b.c"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
		assertEquals(listOf("Help", "Hi", "Send"), listOf(Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT, Intent.EXTRA_TITLE).map { email.getStringExtra(it) })
		val uri = email.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
		assertEquals("content://es.calrerio.fileprovider/email_attachments/support.txt", uri.toString())
		// The same URI also sits in ClipData item 0, which is how the receiving app is granted the
		// read permission flagged above.
		assertEquals(uri, email.clipData!!.getItemAt(0).uri)
		// Registered only now, since it is needed just for the content resolver to open the URI.
		Robolectric.setupContentProvider(FileProvider::class.java)
		assertEquals("log text", activity.contentResolver.openInputStream(uri)!!.use { it.reader().readText() })
	}

	@Test
	fun composeEmailWithoutAttachmentBodyOrSubject()
	{
		// Empty strings count as absent: the body falls back to "Support email." and no subject,
		// stream or clip data is added.
		Service.getInstance().composeEmail("a@b.c", "", "", "", "Send")
		val email = email()
		assertEquals("Support email.", email.getStringExtra(Intent.EXTRA_TEXT))
		assertFalse(email.hasExtra(Intent.EXTRA_SUBJECT) || email.hasExtra(Intent.EXTRA_STREAM) || email.clipData != null)
	}

	@Test
	fun composeEmailWithNoAppToasts()
	{
		// Makes startActivity fail when nothing resolves the intent, which drives composeEmail
		// into its toast path.
		shadowOf(activity.application).checkActivities(true)
		Service.getInstance().composeEmail("a@b.c", "Help", "Hi", null, "Send")
		assertEquals("No email service", ShadowToast.getTextOfLatestToast())
	}
}
