/*
 * Exercises LiveApi, FavoriteApi, VideoRepository and UploadClient against Backend, asserting
 * callback sequences, returned values and coin balances. Every test starts Backend and signs in as
 * user 1. signIn switches identity by setting the AppConfig user id and token, so the order of
 * signIn calls decides whose request each later call is. Most requests go through call(), which
 * starts them with a Rec and waits until an outcome is recorded. Upload and report calls instead
 * take a ResponseSubscriber and wait on a flag their onNext sets.
 */
package com.caldatia.funny.caldatia.module

import android.os.Looper
import com.caldatia.backend.Backend
import com.caldatia.backend.num
import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.home.bean.VideoSection
import com.caldatia.funny.caldatia.module.home.bean.VideoItem
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.live.bean.AnchorInfo
import com.caldatia.funny.caldatia.module.live.bean.AnchorTagObject
import com.caldatia.funny.caldatia.module.live.bean.Comment
import com.caldatia.funny.caldatia.module.live.bean.GiftItem
import com.caldatia.funny.caldatia.module.live.bean.LiveSettlement
import com.caldatia.funny.caldatia.module.live.bean.LiveStatus
import com.caldatia.funny.caldatia.module.live.bean.ReportReason
import com.caldatia.funny.caldatia.module.main.bean.CertificationObject
import com.caldatia.funny.caldatia.module.main.bean.FavoriteBean
import com.caldatia.funny.caldatia.module.main.bean.PersonCenterObject
import com.caldatia.funny.caldatia.module.main.bean.PlayVideoObject
import com.caldatia.funny.caldatia.module.main.bean.RankItem
import com.caldatia.funny.caldatia.module.home.video.VideoRepository
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.main.api.FavoriteApi
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.retrofits.client.UploadClient
import com.caldatia.funny.caldatia.retrofits.subscriber.ResponseSubscriber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The live, video and follow requests as the screens make them, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MediaApiTest {
    /** Records what the API object reported: the callback names in order, and the data. */
    class Rec<T> : ResponseCallback<T> {
        val got = ArrayList<String>()
        var value: T? = null
        /**
         * Counts hideLoading calls. The failed-request test expects exactly one per request.
         */
        var hidden = 0
        override fun hideLoading() { hidden++ }
        override fun onSuccess(dataResponse: T) { value = dataResponse; got += "success" }
        override fun onEmpty() { got += "empty" }
        override fun onFailure(message: String?) { got += "failure" }
        override fun onError(e: Throwable) { got += "error" }
        /**
         * Expired login and forbidden are recorded as outcomes of their own, so tests can tell
         * them apart from a plain failure.
         */
        override fun onLoginExpired() { got += "expired" }
        override fun onForbidden() { got += "forbidden" }
    }

    /**
     * Polls done() with 5 ms sleeps, draining the main looper each time so posted callbacks run.
     * It fails with "no answer" if done() is still false after 10_000 ms.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("no answer", done())
    }

    /**
     * Waits only for the first outcome, not for every callback the request might make.
     */
    private fun <T> call(start: (Rec<T>) -> Unit): Rec<T> = Rec<T>().also { start(it); await { it.got.isNotEmpty() } }

    private fun signIn(userId: Int) {
        AppConfig.setUserId(userId)
        // Tokens follow the pattern "t" plus the user id. The test that sets "stale" breaks this
        // pattern and expects onLoginExpired.
        AppConfig.setToken("t$userId")
    }

    /**
     * The user's current coin balance as a Double, read straight from Backend.
     */
    private fun coins(userId: Int) = Backend.user(userId).num("coins")

    @Before
    fun setUp() {
        Backend.start()
        signIn(1)
    }

    @Test
    fun liveCallGiftsAndSettlement() {
        signIn(2)
        // User 2 marks themself live, then starts room2, before any viewer joins. The !! fails if
        // the status update answered with no data.
        call<LiveStatus?> { LiveApi.updateLiveStatus(2, "2", 1, true, it) }.value!!
        assertEquals(true, call<Boolean> { LiveApi.startLive("room2", it) }.value)
        signIn(1)
        // User 1, starting with 500 coins, enters with true. The gift then leaves 490 (500 - 10).
        assertEquals(true, call<Boolean> { LiveApi.joinLive(1, 2, 1, 60.0, true, it) }.value)
        assertEquals(490.0, call<Double> { LiveApi.giveGift("2", 1, 1, 0, it) }.value!!, 0.0)
        // Joining again with false is the leave, and it charges 60 more (490 - 60 = 430). This
        // matches the 60.0 passed to both calls.
        assertEquals(true, call<Boolean> { LiveApi.joinLive(1, 2, 1, 60.0, false, it) }.value)
        assertEquals(430.0, coins(1), 0.0)
        assertEquals(true, call<Boolean> { LiveApi.submitRating("room2", 2, 5, it) }.value)
        signIn(2)
        // The finish answer is a duration of two digits, a colon and two digits.
        assertTrue(call<String> { LiveApi.finishLive("room2", it) }.value!!.matches(Regex("\\d\\d:\\d\\d")))
        call<LiveStatus?> { LiveApi.updateLiveStatus(2, "2", 1, false, it) }
        // The settlement is fetched by AppConfig.getLiveId(), so one of the preceding live calls
        // must have stored that id.
        val settlement = call<LiveSettlement> { LiveApi.getSettlement(AppConfig.getLiveId(), it) }.value!!
        assertEquals(1, settlement.getDuration())
        assertEquals(70, settlement.getScore())
        assertEquals(1, settlement.getGifts()[0].getCount())
        assertEquals("Mia", call<List<GiftItem>> { LiveApi.getGiftsList(-1, 1, 15, it) }.value!![0].fromNickname)
        assertEquals(10.0, call<List<RankItem>> { FavoriteApi.getRanking(1, it) }.value!![0].charmValue, 0.0)
        assertEquals("Mia", call<List<RankItem>> { FavoriteApi.getRanking(7, it) }.value!![0].name)
    }

    @Test
    fun videoLikesCommentsAndShares() {
        // The first like succeeds and a repeated like of the same video fails.
        assertEquals(listOf("success"), call<Boolean> { LiveApi.likeVideo(1, 2, it) }.got)
        assertEquals(listOf("failure"), call<Boolean> { LiveApi.likeVideo(1, 2, it) }.got)
        assertEquals(true, call<Boolean> { LiveApi.commentVideo("nice", 2, it) }.value)
        assertEquals("nice", call<List<Comment>> { LiveApi.getComments(2, 0, 10, it) }.value!![0].content)
        // Video 1 has no comments, so onEmpty is called rather than onSuccess with an empty list.
        assertEquals(listOf("empty"), call<List<Comment>> { LiveApi.getComments(1, 0, 10, it) }.got)
        // A play started before a collect is answered leaves the collect to finish.
        val collect = Rec<Boolean>().also { VideoRepository.collectVideo(2, true, it) }
        val play = call<PlayVideoObject> { VideoRepository.playVideo(2, it) }.value!!
        await { collect.got.isNotEmpty() }
        assertEquals(listOf("success"), collect.got)
        // The play answer reflects the like and the comment made above on video 2.
        assertEquals(1, play.likeCount)
        assertEquals(1, play.commentCount)
        assertEquals(true, call<Boolean> { LiveApi.reportShare(1, it) }.value)
        // One share adds 5 coins to user 1 (500 + 5 = 505).
        assertEquals(505.0, coins(1), 0.0)
        assertEquals(listOf("failure"), call<Boolean> { LiveApi.reportShare(2, it) }.got)
        // rewardVideo answers with a balance, expected to be 105.0.
        assertEquals(105.0, call<Double> { LiveApi.rewardVideo(2, 3, 2, 2, it) }.value!!, 0.0)
    }

    @Test
    fun homeFeedAndPlayRules() {
        val sections = call<MutableList<VideoSection>> { VideoRepository.loadHomeVideos(MyApp.context, 1, 10, 1, 10, 0, it) }.value!!
        // One section of type 1, one of type 2, then seven of type 3. Section 1 carries the video
        // types, with "All" first.
        assertEquals(listOf(1, 2, 3, 3, 3, 3, 3, 3, 3), sections.map { it.type })
        assertEquals("All", sections[1].videoTypes!![0].name)
        assertEquals(listOf("empty"), call<List<VideoItem>> { VideoRepository.loadVideoClips(2, 10, 1, 0, it) }.got)
        assertEquals(2, call<List<VideoItem>> { VideoRepository.loadMoreVideoClips(1, 10, 1, 1, it) }.value!!.size)
        // Video 4 ends in onForbidden only.
        assertEquals(listOf("forbidden"), call<PlayVideoObject> { VideoRepository.playVideo(4, it) }.got)
        AppConfig.setToken("stale")
        // With a token that no sign-in issued, play ends in onLoginExpired.
        assertEquals(listOf("expired"), call<PlayVideoObject> { VideoRepository.playVideo(1, it) }.got)
    }

    @Test
    fun followsProfileAndCertification() {
        assertEquals(true, call<Boolean> { FavoriteApi.setFavorite(2, 1, it) }.value)
        val list = call<List<FavoriteBean>> { FavoriteApi.getFavoriteList(1, 1, 15, it) }.value!!
        // The list holds 2 and 3, so user 1 already followed user 3 before this test's follow of
        // 2.
        assertEquals(listOf(2, 3), list.map { it.userId })
        assertEquals(1, call<PlayVideoObject> { VideoRepository.playVideo(1, it) }.value!!.favorite)
        // The person centre reports user 1's 500 coins.
        assertEquals(500.0, call<PersonCenterObject> { FavoriteApi.getPersonCenter(1, it) }.value!!.getCoins(), 0.0)
        assertEquals(true, call<Boolean> { FavoriteApi.setSearchVisibility(2, it) }.value)
        // User 1's certification lookup ends in onFailure, while signed-in user 2 gets a status of
        // 2.
        assertEquals(listOf("failure"), call<CertificationObject> { FavoriteApi.getCertificationInfo(1, it) }.got)
        signIn(2)
        assertEquals(2, call<CertificationObject> { FavoriteApi.getCertificationInfo(2, it) }.value!!.getStatus())
    }

    @Test
    fun reportsAndAnchorTags() {
        val reasons = call<List<ReportReason>> { LiveApi.getReportReasons(it) }.value!!
        // A 100-byte temporary image is attached to the report.
        val image = File.createTempFile("shot", ".png").apply { writeBytes(ByteArray(100)) }
        var answer: BaseResponse<String>? = null
        var written = 0
        LiveApi.submitReport(listOf(image), 3, reasons[1].id, "rude", object : ResponseSubscriber<BaseResponse<String>>() {
            override fun onProgress(progress: Int, total: Int) { written = progress }
            override fun onNext(t: BaseResponse<String>) { answer = t }
        })
        await { answer != null }
        // The last progress value reported while uploading must be 100, and the stored report must
        // record one file.
        assertEquals(100, written)
        assertEquals(1, Backend.table("reports").single().num("files").toInt())
        val tags = call<List<AnchorTagObject>> { LiveApi.getAnchorTags(it) }.value!!
        // The first and third tags are given to anchor 2, and getAnchorInfo returns their names in
        // that order.
        assertEquals(true, call<Boolean> { LiveApi.addAnchorTags(2, intArrayOf(tags[0].id, tags[2].id), it) }.value)
        assertEquals(listOf("Funny", "Smart"), call<AnchorInfo> { LiveApi.getAnchorInfo(2, it) }.value!!.tags!!.map { it.name })
    }

    @Test
    fun uploadsCertificationAndAvatar() {
        val file = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(10)) }
        var answer: BaseResponse<*>? = null
        // The two-file upload with intro "Hello" sets user 1's certification to status 1 and
        // stores the intro.
        UploadClient.upload(file, file, true, "Hello", object : ResponseSubscriber<BaseResponse<Any>>() {
            override fun onNext(t: BaseResponse<Any>) { answer = t }
        })
        await { answer != null }
        val cert = call<CertificationObject> { FavoriteApi.getCertificationInfo(1, it) }.value!!
        assertEquals(1, cert.getStatus())
        assertEquals("Hello", cert.getLiveIntro())
        // Reset so the next await waits for the avatar upload's own answer.
        answer = null
        UploadClient.upload(file, object : ResponseSubscriber<BaseResponse<String>>() {
            override fun onNext(t: BaseResponse<String>) { answer = t }
        })
        await { answer != null }
        // The avatar upload answers with data equal to the avatar the person centre reports
        // afterwards.
        assertEquals(answer!!.data, call<PersonCenterObject> { FavoriteApi.getPersonCenter(1, it) }.value!!.getAvatar())
    }

    @Test
    fun observersRefusalsAndFailedRequests() {
        // A refusal: the toast tells the code and the caller hears false or a failure.
        signIn(4)
        // User 4's join answers false, and the toast shows the refusal code.
        assertEquals(false, call<Boolean> { LiveApi.joinLive(4, 2, 1, 60.0, true, it) }.value)
        assertEquals("Request failed (code 2031)", ShadowToast.getTextOfLatestToast())
        assertEquals(false, call<Boolean> { FavoriteApi.setFavorite(4, 1, it) }.value)
        // Blacklisted viewers are turned away; leaving always succeeds.
        signIn(2)
        // Anchor 2 blacklists user 1, so user 1's next entry is refused.
        call<Boolean> { LiveApi.pullBlack(1, true, it) }
        signIn(1)
        assertEquals(false, call<Boolean> { LiveApi.joinLive(1, 2, 1, 60.0, true, it) }.value)
        assertEquals(true, call<Boolean> { LiveApi.joinLive(1, 3, 2, 30.0, false, it) }.value)
        // A request that does not reach the server.
        Backend.stop()
        assertEquals(listOf("error"), call<List<Comment>> { LiveApi.getComments(1, 0, 10, it) }.got)
        assertEquals(listOf("error"), call<Double> { LiveApi.giveGift("2", 1, 1, 0, it) }.got)
        // Unlike the comments and gift calls, a tag-list request with no answer is reported
        // through onFailure, not onError.
        assertEquals(listOf("failure"), call<List<AnchorTagObject>> { LiveApi.getAnchorTags(it) }.got)
        // A failed play, live-list or collect request hides its loading as an answered one does.
        assertEquals(1, call<PlayVideoObject> { VideoRepository.playVideo(1, it) }.hidden)
        assertEquals(1, call<List<LiveObject>> { VideoRepository.loadLiveList(1, 10, 0, it) }.hidden)
        assertEquals(1, call<Boolean> { VideoRepository.collectVideo(1, true, it) }.hidden)
        // The leave still answers true even with Backend stopped.
        assertEquals(true, call<Boolean> { LiveApi.joinLive(1, 2, 1, 60.0, false, it) }.value)
    }
}
