/*
 * Builds an email intent and opens it through a chooser, and can attach text written to a file in
 * app storage. composeEmail sets the recipient, body and subject, limits the targets to mailto
 * handlers, then adds the attachment if one is given. If no app can take the chooser, it shows a
 * toast.
 */
package es.calrerio.support

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

internal class Share
{
	private val defaultEmailBodyString = "Support email."

	fun composeEmail(unityActivity: Activity, to: String, subject: String, body: String?, attachment: String?, activityTitle: String?)
	{
		val emailIntent = Intent()
		emailIntent.action = Intent.ACTION_SEND
		emailIntent.data = Uri.parse("mailto:")
		emailIntent.addFlags(
			Intent.FLAG_GRANT_READ_URI_PERMISSION
			or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
			or Intent.FLAG_ACTIVITY_NEW_TASK)

		emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
		// A null or empty body is replaced by defaultEmailBodyString, so EXTRA_TEXT is always set.
		emailIntent.putExtra(
			Intent.EXTRA_TEXT,
			if(body == null || body.isEmpty()) defaultEmailBodyString else body)

		if(subject.isNotEmpty())
		{
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
		}

		val selectorIntent = Intent(Intent.ACTION_SENDTO)
		selectorIntent.data = Uri.parse("mailto:")
		// The ACTION_SENDTO mailto selector limits which apps resolve the intent, while the outer
		// ACTION_SEND still carries the extras and the stream.
		emailIntent.selector = selectorIntent

		// Check if attachment data provided
		if(attachment != null && attachment.isNotEmpty())
		{
			try
			{
				// Create folder in the app internal storage
				val attachmentDirectory = File(unityActivity.filesDir, "email_attachments")
				if (!attachmentDirectory.exists())
				{
					attachmentDirectory.mkdir()
				}

				// Create the file attachment
				val attachmentFile = File(attachmentDirectory, "support.txt")
				attachmentFile.setReadable(true, false)
				Log.i(TAG, "Attachment file name: $attachmentFile")

				// Write attachment data to the file
				val writer = BufferedWriter(
					OutputStreamWriter(
					FileOutputStream(attachmentFile),
					"UTF-8"
					)
				)
				// Each call overwrites support.txt, since FileOutputStream truncates by default,
				// and use closes the writer even if the write throws.
				writer.use { it.write(attachment) }

				var attachedURI : Uri
				try
				{
					// Get a content uri for the file
					attachedURI = FileProvider.getUriForFile(
						unityActivity,
						unityActivity.packageName + ".fileprovider",
						attachmentFile)
				}
				catch (e: Exception)
				{
					Log.e(TAG, "Error creating FileProvider uri: ${e.message}")
					// This runs if the authority packageName plus ".fileprovider" is not
					// configured or does not cover the file; the fallback is a plain file URI.
					attachedURI = Uri.fromFile(attachmentFile)
				}

				// Add attachment
				Log.i(TAG, "Attachment file uri: $attachedURI")
				// Putting the URI in clipData as well lets the read grant flag apply to the
				// receiving app.
				emailIntent.clipData = ClipData.newRawUri("", attachedURI)
				emailIntent.putExtra(Intent.EXTRA_STREAM, attachedURI)
			}
			catch (e: Exception)
			{
				// Any attachment error is only logged, so the email still opens without it.
				Log.e("Unity", "Error creating attachment: ${e.message}\n" + TextUtils.join("\n", e.stackTrace))
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activityTitle != null)
		{
			emailIntent.putExtra(Intent.EXTRA_TITLE, activityTitle)
		}

		// Send the emailIntent to a client app
		try
		{
			unityActivity.startActivity(Intent.createChooser(emailIntent, activityTitle))
		}
		catch (e : Exception)
		{
			Log.e(TAG, e.message ?: "Error")
			Toast.makeText(unityActivity, "No email service", Toast.LENGTH_SHORT).show()
		}
	}

	companion object
	{
		const val TAG = "Share"
	}
}
