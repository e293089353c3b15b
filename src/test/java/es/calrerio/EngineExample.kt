/*
 * Runs the plug-in's email composition inside a Robolectric activity, with its inputs taken from
 * JVM system properties. It then prints the started chooser, the email intent wrapped inside it,
 * each of that intent's extras, and the text of the attached file.
 */
package es.calrerio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import es.calrerio.base.Service
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Stands in for the game engine: calls the plug-in with the -D values and prints what reached Android. */
@RunWith(RobolectricTestRunner::class)
class EngineExample
{
	// Gives null when the property was not passed with -D, and such nulls go straight into
	// composeEmail.
	private fun arg(name: String) = System.getProperty(name)

	@Test
	fun run()
	{
		val activity = Robolectric.setupActivity(Activity::class.java)
		// Registered so the attachment URI can be opened at the end.
		Robolectric.setupContentProvider(FileProvider::class.java)
		// Sends Android log output to stdout, so Service's log lines appear among the printed
		// results.
		ShadowLog.stream = System.out
		Service.init(activity)
		// toBoolean on null gives false, so debug stays off unless -Ddebug=true is given.
		Service.getInstance().setDebugMode(arg("debug").toBoolean())
		Service.getInstance().composeEmail(arg("to"), arg("subject"), arg("body"), arg("attachment"), arg("title"))
		val chooser = shadowOf(activity).nextStartedActivity
		println("started: $chooser, title ${chooser?.getCharSequenceExtra(Intent.EXTRA_TITLE)}")
		// When no chooser was started or it holds no email, the latest toast is printed instead
		// and the run ends.
		val email = chooser?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: return println("toast: ${ShadowToast.getTextOfLatestToast()}")
		println("email: $email")
		val extras = email.extras!!
		extras.keySet().forEach { key ->
			val value = extras.get(key)
			// Arrays such as the recipient list become lists, so their items print instead of an
			// array reference.
			println("extra $key: ${if (value is Array<*>) value.toList() else value}")
		}
		// The run ends here when no attachment was added.
		val uri = email.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java) ?: return
		println("attachment: ${activity.contentResolver.openInputStream(uri)!!.use { it.reader().readText() }}")
	}
}
