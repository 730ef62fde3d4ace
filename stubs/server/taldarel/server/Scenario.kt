// Part of the server stand-in: the state it is seeded with, and the signed-in state a run starts from.
package taldarel.server

import java.util.Calendar
import java.util.Date
import taldarel.App
import taldarel.model.AdminForm
import taldarel.model.Assessment
import taldarel.model.Attachment
import taldarel.model.RecordSheet
import taldarel.model.ScheduleEventLinkedItem
import taldarel.model.Workout
import taldarel.model.UserType
import taldarel.store.JWTToken
import taldarel.store.UserPreferences

/**
 * The state a run starts with: a trainer, two clients, today's events of several types and a few
 * around them, and a channel with unread messages.
 */
object Scenario {
    const val TRAINER = 1
    const val CLIENT = 2
    const val OTHER_CLIENT = 3

    fun today(hour: Int, dayOffset: Int = 0): Date = Calendar.getInstance().apply {
        time = PtdServer.startOfDay(Date())
        add(Calendar.DAY_OF_MONTH, dayOffset)
        set(Calendar.HOUR_OF_DAY, hour)
    }.time

    fun seed(server: PtdServer): PtdServer = server.apply {
        addAccount(TRAINER, "Tara", "Stone", null).bio = "<p>Tara has coached for <b>ten years</b>.</p>"
        addAccount(CLIENT, "Cleo", "Hart", TRAINER)
        addAccount(OTHER_CLIENT, "Max", "Reed", TRAINER)

        addEvent(CLIENT, today(7), "Program", "", "Workout", linked = ScheduleEventLinkedItem(1, "Leg day", null, null))
        addEvent(CLIENT, today(9), "Assessment", "", "Fitness test", linked = ScheduleEventLinkedItem(1, null, null, null))
        addEvent(CLIENT, today(11), "Form", "", "Health questionnaire", linked = ScheduleEventLinkedItem(1, null, null, null))
        addEvent(CLIENT, today(13), "Coaching", "doc", "Sleep guide", "Read before bed",
            linked = ScheduleEventLinkedItem(1, null, null, mapOf("body" to "Sleep eight hours.")))
        addEvent(CLIENT, today(15), "Habit", "", "Drink water", checkedInAs = "yes")
        addEvent(CLIENT, today(17), "Logbook", "Adherence Chart,Food Diary", "Log your meals")
        addEvent(CLIENT, today(8, -1), "Program", "", "Yesterday's run")
        addEvent(CLIENT, today(8, 1), "Habit", "", "Stretch")
        addEvent(OTHER_CLIENT, today(10), "Event", "", "Studio session")

        assessments.add(Assessment(1, "Fitness test", url("pages/assessments/1"), "Warm up for ten minutes first.",
            listOf(RecordSheet(1, "Baseline", "1 Dec 2026"), RecordSheet(2, "Week 4", "29 Dec 2026")),
            listOf(Attachment("Technique notes", "doc", null, "Keep your back straight."),
                Attachment("Demo video", "video", url("files/demo.mp4"), null))))
        files["demo.mp4"] = "video/mp4" to ByteArray(64)
        workouts.add(Workout(1, "Leg day", url("pages/workouts/1")))
        forms.add(AdminForm(1, "Health questionnaire", false, "2026-12-20", "1 Dec 2026", url("pages/forms/1")))
        forms.add(AdminForm(2, "Waiver", true, "2026-12-30", "2 Dec 2026", url("pages/forms/2")))
        forms.add(AdminForm(3, "Goals", false, "2026-12-28", "3 Dec 2026", url("pages/forms/3")))

        channels.add(PtdServer.Channel(1, "Tara & Cleo", setOf(TRAINER, CLIENT)))
        messages.add(PtdServer.StoredMessage(newId(), 1, TRAINER, "Welcome aboard!"))
        messages.add(PtdServer.StoredMessage(newId(), 1, TRAINER, "See you Monday."))
    }

    // Writes the signed-in state as a sign-in would (sign-in itself is not part of the app)
    fun signIn(server: PtdServer, id: Int) {
        val account = server.accounts.getValue(id)
        UserPreferences().apply {
            userType = if (account.trainer) UserType.trainer else UserType.client
            currentUser = account.user
            selectedTrainer = server.accounts[account.trainerId ?: id]?.user
        }
        JWTToken(App.appContext).setToken(account.token)
    }
}
