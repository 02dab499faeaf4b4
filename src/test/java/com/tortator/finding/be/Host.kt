/*
 * Test helpers that start the app and drive it as a user and the system would. startApp registers
 * the billing service for binding and launches the manifest's launcher activity. openTest and
 * leaveTest must be used in pairs: openTest peeks at the started-for-result intent and leaveTest
 * takes it off the queue. cards and answer look up the current question in the database to pick a
 * right or wrong card.
 */
package com.tortator.finding.be

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.android.vending.billing.GooglePlayBillingStandIn
import com.tortator.finding.be.model.Test
import com.tortator.finding.be.ui.activity.TestActivity
import com.tortator.finding.be.utils.TextFormatter
import com.vicpin.krealmextensions.query
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

// The host's part in starting the app, as on a phone: Google Play's billing service is there to
// bind, and the launcher activity of the manifest starts (MyApplication is made by Robolectric).

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Runs the main looper with its clock moved forward by millis. A value of 0 runs only what is
 * already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun startApp(billing: GooglePlayBillingStandIn? = GooglePlayBillingStandIn(app)): Activity {
    // With null, nothing is registered for the bind.
    if (billing != null) {
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.android.vending", "BillingService"), billing)
    }
    // The launch intent comes from the manifest, and its component names the activity class to
    // build.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(launch.component!!.className) as Class<Activity>
    // setup takes the activity through create, start, post-create, resume and visible.
    val activity = Robolectric.buildActivity(launcher, launch).setup().get()
    // Runs whatever the start posted to the main looper.
    idle()
    return activity
}

/** Draws the screen frame by frame for a second, as the display does, so that animations run. */
fun Activity.frames() {
    val screen = window.decorView
    val canvas = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
    // 60 frames taken 16 ms apart come to 960 ms.
    repeat(60) {
        screen.draw(canvas)
        idle(16)
    }
}

/** The rows a RecyclerView shows, laid out on a tall screen so that none is left out. */
fun RecyclerView.rows(): List<View> {
    // An exact 1080 by 20000 size leaves room for every row, so childCount is the full row count.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return (0 until childCount).map { getChildAt(it) }
}

fun Activity.categoryRows() = findViewById<RecyclerView>(R.id.recycler_view).rows()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int) = window.decorView.text(id)

/** Taps a category row and starts the TestActivity that it asks for, as the host does. */
fun openTest(main: Activity, row: Int = 0): ActivityController<TestActivity> {
    main.categoryRows()[row].findViewById<View>(R.id.btnItem).performClick()
    // peek leaves the intent queued so that leaveTest can take it.
    val test = Robolectric.buildActivity(TestActivity::class.java, shadowOf(main).peekNextStartedActivityForResult().intent).setup()
    idle()
    return test
}

/** Leaves the test with back and hands its result to the main screen. */
fun leaveTest(main: Activity, test: ActivityController<TestActivity>) {
    // Taken before the test finishes, so it must still be queued from openTest.
    val request = shadowOf(main).nextStartedActivityForResult.intent
    test.get().onBackPressed()
    // Runs the test activity down before the main screen receives its result.
    test.pause().stop().destroy()
    // Hands the code and intent that the test activity set to the main screen as the result of
    // that request.
    shadowOf(main).receiveResult(request, shadowOf(test.get()).resultCode, shadowOf(test.get()).resultIntent)
    idle()
}

/** The visible answer cards, the first of them holding the right answer or a wrong one. */
fun cards(test: Activity, right: Boolean): List<CardView> {
    // Reads the category id extra as the Long that the query filters on.
    val catId = test.intent.getIntExtra("catId", 0).toLong()
    // Finds the shown question by formatting each stored word as the app does. This throws if none
    // matches.
    val question = Test().query { equalTo("catId", catId) }.first { TextFormatter.formatText(it.word!!) == test.text(R.id.txtQuestion) }
    return listOf(R.id.btnA, R.id.btnB, R.id.btnC, R.id.btnD).map { test.findViewById<CardView>(it) }
            .filter { it.visibility == View.VISIBLE }
            .also { assertEquals(question.getShuffledChoices().size, it.size) }
            .sortedBy { ((it.getChildAt(0) as TextView).text == question.answer) != right }
}

/** Answers the question shown, right or wrong, and waits the 2 s for what follows. */
fun answer(test: Activity, right: Boolean) {
    cards(test, right)[0].performClick()
    // The 2000 ms covers the wait before the next question or the result appears.
    idle(2000)
}
