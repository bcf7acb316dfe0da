/*
 * Runs a customer-service chat in which CustomerAdapter shows an append-only list of HelpGroup
 * bubbles. Each bot bubble nests a QuestionAdapter of tappable questions and may nest a
 * ResourceAdapter of image or video attachments. At startup the screen first asks whether a new
 * reply exists, then loads the root question list. Typed searches, question taps and the continue
 * button append a user bubble and then fetch or build the next bot bubble, while sentinel question
 * ids jump to other screens instead. Every append is followed by notifyDataSetChanged and a scroll
 * to the newest bubble.
 */
package com.dorvania.yicamera.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvania.yicamera.AntsApplication
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity
import com.dorvania.yicamera.activity.WebViewActivity
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.HelpGroup
import com.dorvania.yicamera.bean.HelpGroup.FaqQuestion
import com.dorvania.yicamera.bean.HelpGroup.FaqResource
import com.dorvania.yicamera.region.ConfigStore
import com.dorvania.yicamera.fragment.QuestionResourcePhotoDialogFragment
import com.dorvania.yicamera.http.CloudApiClient2
import com.dorvania.yicamera.http.JsonResponseHandler
import com.dorvania.yicamera.http.api.HttpClientFactory
import com.dorvania.yicamera.http.api.ResultCallback
import com.dorvania.yicamera.keyboard.KeyboardHeightObserver
import com.dorvania.yicamera.permission.PermissionCallback
import com.dorvania.yicamera.util.GlideUtils
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter.AntsViewHolder
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog
import kotlinx.android.synthetic.main.activity_customer_service.*
import org.json.JSONObject

/**
 * Customer-service chat screen. Each HelpGroup entry in customerServices is one chat bubble,
 * and the list only grows. Bot bubbles (MODE_DEFAULT) carry question lists or answers, and user
 * bubbles (anything else) show only a title.
 */
class MyCustomerServiceActivity : SimpleBarRootActivity() {
    companion object {
        private const val TAG = "MyCustomerServiceActivity"
    }

    /**
     * Holds the id of the last question the user drilled into. The feedback
     * button compares it against question ids, so 0 means nothing has been clicked yet.
     */
    private var lastClickQuestionId: Int = 0
    /**
     * Append-only chat history: every bubble, user or bot, is added at the end and never removed.
     * CustomerAdapter reads positions straight from this list, so each append must be followed by
     * a notify call before the list lays out again.
     */
    private val customerServices = mutableListOf<HelpGroup>()
    /**
     * Stays "0" until the new-reply query succeeds with code "20000", then holds the server's data
     * string; QuestionAdapter shows its badge only when this equals "1".
     */
    private var hasNewReply = "0"

    /**
     * Asks the server whether the current user has a new reply, using the logged-in user's token
     * and secret. The success and failure callbacks both load the root question list afterwards,
     * so hasNewReply is already settled when the first question bubble binds. A response whose
     * code is not "20000" leaves it at "0".
     */
    public fun getNewReply() {
        var apiClient = CloudApiClient2(UserManager.getInstance().user.userToken, UserManager.getInstance().user.tokenSecret)
        apiClient.queryNewReplyUser(object : JsonResponseHandler() {
            override fun onJsonResult(statusCode: Int, response: JSONObject?) {
                AntsLog.e("===", "new reply  success:" + response)
                if (TextUtils.equals(response!!.getString("code"), "20000")) {
                    hasNewReply = response.getString("data")
                }
                getQuestionList(0)
            }

            override fun onResult(statusCode: Int, s: String?) {
                AntsLog.e("===", "new reply fail:" + s)
                getQuestionList(0)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        setTitle(R.string.profile_faq_customer_service)
        // The id R.id.add is what onMenuItemClick matches to open FeedbackQuestionActivity.
        addTextMenu(R.id.add, R.string.customer_my_feedback)
        rvChat.layoutManager = LinearLayoutManager(this)
        // The adapter must be attached before any request starts, because every network callback
        // casts rvChat.adapter to CustomerAdapter and notifies it.
        rvChat.adapter = CustomerAdapter()
        etSearch.clearFocus()
        // The activity itself is the listener; the tvSend branch of onClick handles the press.
        tvSend.setOnClickListener(this)
        // Sets the bottom margin of vKeyboardBg to the keyboard height so the input row sits above
        // the keyboard; for example, a reported height of 700 gives a bottom margin of 700.
        KeyboardHeightObserver(this) { isKeyboardShowed, keyboardHeight ->
            val view: View = vKeyboardBg
            val params: LinearLayout.LayoutParams = view.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = keyboardHeight
            view.layoutParams = params
            Log.d("Tag", "isShowed = " + isKeyboardShowed + ",keyboardHeight = " + keyboardHeight)
        }
        // 查询是否有新回复，之后拉取问题列表
        getNewReply()
    }

    override fun onMenuItemClick(view: View?) {
        super.onMenuItemClick(view)
        view?.let {
            if (it.id == R.id.add) {
                startActivity(Intent(this, FeedbackQuestionActivity::class.java))
            }
        }
    }

    /**
     * Handles the send button and also each bubble's tvFeedback button, which every bot bubble
     * wires to this activity when it is bound.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tvSend -> {
                // Blank or whitespace-only input appends nothing and starts no search, but the
                // keyboard is still hidden below.
                val searchText = etSearch.text.toString().trim()
                if (!TextUtils.isEmpty(searchText)) {
                    // The typed text is echoed as a user bubble first; the search result arrives
                    // later as a separate bot bubble from getQuestionList.
                    val help = HelpGroup(HelpGroup.MODE_ALTERNATE)
                    help.title = searchText
                    customerServices.add(help)
                    rvChat.adapter?.notifyDataSetChanged()
                    rvChat.scrollToPosition(customerServices.size - 1)
                    // Searches from id 0 with the captured text; the input field is cleared only
                    // after searchText already holds it.
                    getQuestionList(0, searchText)
                    etSearch.setText("")
                }
                // A failure to hide the keyboard is ignored so it never interrupts sending.
                try {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(etSearch.windowToken, 0)
                } catch (e: Exception) {
                }
            }
            R.id.tvFeedback -> {
                // Finds the parent id of the question last drilled into by scanning the questions
                // of every bubble. When several questions match, the last one wins; when none
                // match, an empty id is passed to openChat.
                var parentId: String = ""
                for (help in customerServices) {
                    var quests = help!!.questions
                    if (quests != null) {
                        for (quest in quests) {
                            if (quest.id == lastClickQuestionId) {
                                parentId = quest.parentId.toString()
                            }
                        }
                    }
                }
                CloudManager.getInstance().openChat(parentId)
            }
        }
    }

    @JvmOverloads
    public fun getQuestionList(id: Int, question: String? = null) {
        var s = ""
        // A null question becomes an empty string, so getServerConfig always receives non-null
        // text.
        question.let { s = question.orEmpty() }
        val api = HttpClientFactory.getClient(false)
        api.getServerConfig(
            id, s,
            object : ResultCallback<HelpGroup>() {
                // When the callback answers through this Bundle form instead of a parsed group, a
                // fallback bot bubble is appended with one ERROR_UNKNOWN question. Tapping that
                // question opens the chat with an empty id.
                override fun onResult(statusCode: Int, bundle: Bundle?) {
                    val help = HelpGroup()
                    val questionList = arrayListOf<HelpGroup.FaqQuestion>()
                    val questionItem = HelpGroup.FaqQuestion()
                    questionItem.id = HelpGroup.FaqQuestion.ERROR_UNKNOWN
                    questionItem.question = AntsApplication.getAntsApplication().getString(R.string.customer_question_default_feedback)
                    questionList.add(questionItem)
                    help.questions = questionList
                    customerServices.add(help)
                    (rvChat.adapter as CustomerAdapter).notifyDataSetChanged()
                    rvChat.scrollToPosition(customerServices.size - 1)
                }

                override fun onResult(statusCode: Int, result: HelpGroup) {
                    // Only status 20000 adds the result; any other status adds nothing, so the
                    // chat waits for the next user action.
                    if (statusCode == 20000) {
                        customerServices.add(result)
                        (rvChat.adapter as CustomerAdapter).notifyDataSetChanged()
                        rvChat.scrollToPosition(customerServices.size - 1)
                    }
                }
            })
    }

    /**
     * Top-level chat adapter whose view type is the bubble's layout value. MODE_DEFAULT inflates
     * the left layout and every other value inflates the right one, because onCreateViewHolder
     * ignores the layout passed to the base constructor.
     */
    inner class CustomerAdapter constructor() : BaseRecyclerAdapter(R.layout.layout_customer_service_left) {

        override fun getItemViewType(position: Int): Int {
            AntsLog.d("CustomerAdapter", "position = " + position + "   getItemViewType = " + customerServices[position].layout)
            return customerServices[position].layout
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            AntsLog.d("CustomerAdapter", "onCreateViewHolder = " + viewType)
            return if (viewType == HelpGroup.MODE_DEFAULT) {
                AntsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_customer_service_left, parent, false))
            } else {
                AntsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_customer_service_right, parent, false))
            }
        }

        override fun getItemCount(): Int {
            AntsLog.d("CustomerAdapter", "getItemCount = " + customerServices.size)
            return customerServices.size
        }

        /**
         * Bot bubbles take one of three shapes from help.type. MODE_NONE shows the welcome text
         * plus a question list; MODE_SINGLE shows an answer with solve and thank rows and optional
         * attachments; any other type shows a plain question list. Holders are recycled, so each
         * branch sets the visibility of every panel it touches.
         */
        override fun onBindViewData(viewHolder: AntsViewHolder, position: Int) {
            val help = customerServices[position]
            AntsLog.d("CustomerAdapter", "onCreateViewHolder = " + help.layout)
            var activity = this@MyCustomerServiceActivity
            if (getItemViewType(position) == HelpGroup.MODE_DEFAULT) {
                if (help.type == HelpGroup.MODE_NONE) {
                    StringBuilder()
                    // 复用的视图可能已有文字，先清空再追加
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).text = ""
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).append("您好，我是您的客服机器人星辰，将为您提供7*24小时的守候！如有问题，您可以先行查询下方的详细解决方案，如无法解决您可以拨打星辰平台的人工客服热线：")
                    var callPhoneSpan: SpannableString = SpannableString("4000000000")
                    // The range 0 to 10 covers all ten characters of the number, so the whole
                    // number is tappable, and a tap starts the CALL_PHONE permission request.
                    callPhoneSpan.setSpan(CallPhoneSpan(activity), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    callPhoneSpan.setSpan(ForegroundColorSpan(activity.resources.getColor(R.color.blue)), 0, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    var customerFeedbackSpan: SpannableString = SpannableString("在线客服")
                    // The range 0 to 4 covers the four characters of this link text.
                    customerFeedbackSpan.setSpan(CustomerFeedbackSpan(activity), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    customerFeedbackSpan.setSpan(ForegroundColorSpan(activity.resources.getColor(R.color.blue)), 0, customerFeedbackSpan.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    // A transparent highlight hides the colored press background that clickable
                    // spans otherwise get.
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).highlightColor = Color.TRANSPARENT
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).append(callPhoneSpan)
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).append("\n如需在线人工服务可点击")
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).append(customerFeedbackSpan)
                    // Without LinkMovementMethod the TextView would not deliver taps to its
                    // ClickableSpans.
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).movementMethod = LinkMovementMethod.getInstance()
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).append("（人工客服工作时间为每天9:00-18:00）\n感谢您对星辰的支持，祝您生活愉快!")
                    // The welcome text shows only on the first bubble; later MODE_NONE bubbles
                    // show just the tip and the question list.
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).visibility = if (position == 0) View.VISIBLE else View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llSolve).visibility = View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llThank).visibility = View.GONE
                    viewHolder.itemView.findViewById<RecyclerView>(R.id.rvQuestion).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTip).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<RecyclerView>(R.id.rvResource).visibility = View.GONE
                } else if (help.type == HelpGroup.MODE_SINGLE) {
                    // The answer comes from the group's first question; with no questions, the
                    // title row is hidden.
                    val questions = help.questions
                    if (questions != null && questions.isNotEmpty()) {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).visibility = View.VISIBLE
                        val question = questions[0]
                        viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).text = question.answer
                    } else {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).visibility = View.GONE
                    }
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llSolve).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTip).visibility = View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llThank).visibility = View.GONE
                    viewHolder.itemView.findViewById<RecyclerView>(R.id.rvQuestion).visibility = View.GONE
                    // The tvSolve click sets isExpanded, which switches the button to its solved
                    // color and icon and reveals the thank-you row.
                    if (help.isExpanded) {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvSolve).setTextColor(activity.resources.getColor(R.color.color_00BAAD))
                        viewHolder.itemView.findViewById<TextView>(R.id.tvSolve).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_customer_service_solved, 0, 0, 0)
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.llThank).visibility = View.VISIBLE
                    } else {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvSolve).setTextColor(activity.resources.getColor(R.color.color_323643))
                        viewHolder.itemView.findViewById<TextView>(R.id.tvSolve).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_customer_service_solve, 0, 0, 0)
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.llThank).visibility = View.GONE
                    }
                    // The attachment list appears only when the first question carries resources,
                    // the same check that fills the list further down.
                    if (questions != null && questions.size > 0 && questions[0].resources != null) {
                        viewHolder.itemView.findViewById<RecyclerView>(R.id.rvResource).visibility = View.VISIBLE
                    } else {
                        viewHolder.itemView.findViewById<RecyclerView>(R.id.rvResource).visibility = View.GONE
                    }
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTitleContent).visibility = View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llSolve).visibility = View.GONE
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.llThank).visibility = View.GONE
                    viewHolder.itemView.findViewById<RecyclerView>(R.id.rvQuestion).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.tvTip).visibility = View.GONE
                    viewHolder.itemView.findViewById<RecyclerView>(R.id.rvResource).visibility = View.GONE
                }
                // A new layout manager and a new QuestionAdapter are made on each bind, so a
                // recycled holder never keeps another bubble's questions.
                viewHolder.itemView.findViewById<RecyclerView>(R.id.rvQuestion).layoutManager = LinearLayoutManager(activity)
                var questionAdapter = QuestionAdapter()
                // Every bot bubble must carry a non-null question list, because all three shapes
                // bind it here.
                questionAdapter.setQuestions(help.questions!!)
                // Taps dispatch on sentinel ids from HelpGroup.FaqQuestion; any other id is
                // treated as a real question to drill into.
                questionAdapter.setItemClickListener { _, itemPosition ->
                    val item: FaqQuestion = questionAdapter.getItemData(itemPosition)
                    if (item.id == HelpGroup.FaqQuestion.ERROR_NETWORK) {
                        // ERROR_NETWORK expands into a new bot bubble listing four fixed entries
                        // in this order: NOT_FOUND, AUTH, PARAM and TIMEOUT. Each entry is handled
                        // by its own branch below when tapped.
                        val list = arrayListOf<HelpGroup.FaqQuestion>()
                        val questionNotFound = HelpGroup.FaqQuestion()
                        questionNotFound.id = HelpGroup.FaqQuestion.ERROR_NOT_FOUND
                        questionNotFound.question = "宝宝摄像机问题"
                        list.add(0, questionNotFound)

                        val questionAuth = HelpGroup.FaqQuestion()
                        questionAuth.id = HelpGroup.FaqQuestion.ERROR_AUTH
                        questionAuth.question = AntsApplication.getAntsApplication().getString(R.string.customer_question_default_customer_tmall)
                        list.add(questionAuth)

                        val questionParam = HelpGroup.FaqQuestion()
                        questionParam.id = HelpGroup.FaqQuestion.ERROR_PARAM
                        questionParam.question = AntsApplication.getAntsApplication().getString(R.string.customer_question_default_customer_pin)
                        list.add(questionParam)

                        val questionTimeout = HelpGroup.FaqQuestion()
                        questionTimeout.id = HelpGroup.FaqQuestion.ERROR_TIMEOUT
                        questionTimeout.question = AntsApplication.getAntsApplication().getString(R.string.customer_question_default_customer_weixin)
                        list.add(questionTimeout)

                        var help = HelpGroup(HelpGroup.MODE_DEFAULT)
                        help.questions = list
                        customerServices.add(help)
                        (rvChat.adapter as CustomerAdapter).notifyDataSetChanged()
                        rvChat.scrollToPosition(customerServices.size - 1)
                    } else if (item.id == HelpGroup.FaqQuestion.ERROR_NOT_FOUND) {
                        // A log switch of 1 selects the test host and any other value selects the
                        // production host, for the same guide path.
                        val url = if (ConfigStore.getLogSwitch() == 1) {
                            "https://test.camera-app.example/cnApph5/babyGuide/"
                        } else {
                            "https://app.camera-app.example/cnApph5/babyGuide/"
                        }
                        WebViewActivity.launch(activity, "", url)
                    } else if (item.id == HelpGroup.FaqQuestion.ERROR_SERVER) {
                        // ERROR_SERVER opens the same FeedbackQuestionActivity as the menu item.
                        startActivity(Intent(activity, FeedbackQuestionActivity::class.java))
                    } else if (item.id == HelpGroup.FaqQuestion.ERROR_PARAM) {
                        // Opens the page in whatever app handles a VIEW intent for that web
                        // address.
                        val intent = Intent()
                        val content_url = Uri.parse("https://mobile.yangkeduo.com/mall_page.html?mall_id=000000000")
                        intent.action = "android.intent.action.VIEW"
                        intent.data = content_url
                        startActivity(intent)
                    } else if (item.id == HelpGroup.FaqQuestion.ERROR_TIMEOUT) {
                        // Navigates through the router path "/device/store" instead of naming an
                        // activity class.
                        ARouter.getInstance().build("/device/store").navigation()
                    } else if (item.id == HelpGroup.FaqQuestion.ERROR_AUTH) {
                        val intent = Intent()
                        val content_url = Uri.parse("https://store.camera-app.example")
                        intent.action = "android.intent.action.VIEW"
                        intent.data = content_url
                        startActivity(intent)
                    } else if (item.id == HelpGroup.FaqQuestion.ERROR_UNKNOWN) {
                        // Opens the chat with an empty id; this is the entry carried by the
                        // fallback bubble from a failed load.
                        CloudManager.getInstance().openChat("")
                    } else {
                        // Recorded so the feedback button can later look up this question's parent
                        // id.
                        lastClickQuestionId = item.id

                        // The tapped question is echoed as a user bubble whose only question is
                        // the item itself.
                        var help = HelpGroup(HelpGroup.MODE_ALTERNATE)
                        help.title = item.question
                        val questionList = arrayListOf<HelpGroup.FaqQuestion>()
                        questionList.add(item)
                        help.questions = questionList
                        customerServices.add(help)
                        (rvChat.adapter as CustomerAdapter).notifyDataSetChanged()
                        rvChat.scrollToPosition(customerServices.size - 1)
                        // A lastQuestionFlag of 1 marks a leaf: its answer is shown at once as a
                        // MODE_SINGLE bubble holding the same item, whose answer field the answer
                        // branch reads. Any other value fetches the children of item.id from the
                        // server.
                        if (item.lastQuestionFlag == 1) {
                            var help = HelpGroup(HelpGroup.MODE_DEFAULT)
                            help.type = HelpGroup.MODE_SINGLE
                            val questionList = arrayListOf<HelpGroup.FaqQuestion>()
                            questionList.add(item)
                            help.questions = questionList
                            customerServices.add(help)
                            (rvChat.adapter as CustomerAdapter).notifyDataSetChanged()
                            rvChat.scrollToPosition(customerServices.size - 1)
                        } else {
                            getQuestionList(item.id)
                        }
                    }
                }
                viewHolder.itemView.findViewById<RecyclerView>(R.id.rvQuestion).adapter = questionAdapter
                // Attachments are read from the first question only; when tapped, images and
                // videos open differently.
                if (help.questions != null && help.questions!!.size > 0 && help.questions!![0].resources != null) {
                    viewHolder.itemView.findViewById<RecyclerView>(R.id.rvResource).layoutManager = LinearLayoutManager(activity)
                    var resourceAdapter = ResourceAdapter()
                    resourceAdapter.setResources(help.questions!![0].resources!!)
                    resourceAdapter.setItemClickListener { _, itemPosition ->
                        val item: FaqResource = resourceAdapter.getItemData(itemPosition)
                        if (item.isImage()) {
                            val args = Bundle()
                            // A timestamp query parameter forces a fresh download: "a.jpg" becomes
                            // "a.jpg?t=<millis>", while a URL that already has a query gets
                            // "&t=<millis>" appended.
                            args.putString("photopath",
                                if (item.url.contains("?")) {
                                    item.url + "&t=" + System.currentTimeMillis()
                                } else {
                                    item.url + "?t=" + System.currentTimeMillis()
                                })
                            QuestionResourcePhotoDialogFragment().apply { arguments = args }.show(supportFragmentManager)
                        } else {
                            // Videos are handed to an external player through a VIEW intent typed
                            // as video/mp4.
                            val intent = Intent(Intent.ACTION_VIEW)
                            val uri = Uri.parse(item.url)
                            intent.setDataAndType(uri, "video/mp4")
                            startActivity(intent)
                        }
                    }
                    viewHolder.itemView.findViewById<RecyclerView>(R.id.rvResource).adapter = resourceAdapter
                }
                // Routes tvFeedback to the activity's onClick, whose tvFeedback branch opens the
                // chat for the last question's parent.
                viewHolder.getTextView(R.id.tvFeedback)?.setOnClickListener(activity)
                // Marks this bubble as solved and rebinds every row, then scrolls by an offset far
                // beyond the content height so the list ends at its bottom.
                viewHolder.itemView.findViewById<TextView>(R.id.tvSolve).setOnClickListener {
                    help.isExpanded = true
                    this@CustomerAdapter.notifyDataSetChanged()
                    activity.findViewById<RecyclerView>(R.id.rvChat).scrollBy(0, 100000)
                }
                // Appends a user bubble with the continue text and reloads the root list with id
                // 0, which restarts the question flow.
                viewHolder.itemView.findViewById<TextView>(R.id.tvContinue).setOnClickListener {
                    var help = HelpGroup(HelpGroup.MODE_ALTERNATE)
                    help.title = getString(R.string.customer_question_continue)
                    customerServices.add(help)
                    (rvChat.adapter as CustomerAdapter).notifyDataSetChanged()
                    rvChat.scrollToPosition(customerServices.size - 1)
                    getQuestionList(0)
                }
                // Set on every bot bubble, even one without attachments, so rvResource always has
                // a layout manager.
                viewHolder.itemView.findViewById<RecyclerView>(R.id.rvResource).layoutManager = LinearLayoutManager(activity)

            } else {
                // User bubbles show only the title; any questions they carry are not displayed.
                viewHolder.itemView.findViewById<TextView>(R.id.tvMeContent).setText(help.title)
            }
        }
    }

    /**
     * Lists the questions of one bot bubble; a null list reports zero items.
     */
    inner class QuestionAdapter constructor() : BaseRecyclerAdapter(R.layout.layout_customer_service_question_item) {
        private var questions: List<FaqQuestion>? = null

        override fun getItemCount(): Int {
            return questions?.size ?: 0
        }


        override fun onBindViewData(viewHolder: AntsViewHolder, position: Int) {
            var question = questions!![position]
            viewHolder.itemView.findViewById<TextView>(R.id.tvQuestion).setText(question.question)
            AntsLog.e("===","=是否显示new=tvQuestion.text="+question.question)
            // The new badge shows only when hasNewReply is "1" and the question text is exactly
            // this literal; otherwise it is INVISIBLE, which keeps its space.
            if (TextUtils.equals(hasNewReply,"1") &&TextUtils.equals("查看我的问题",question.question)) {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_new).visibility = View.VISIBLE
            }else{
                viewHolder.itemView.findViewById<TextView>(R.id.tv_new).visibility = View.INVISIBLE
            }
        }

        /**
         * Keeps the caller's list by reference and refreshes the rows.
         */
        fun setQuestions(questions: List<FaqQuestion>) {
            this.questions = questions
            notifyDataSetChanged()
            AntsLog.e("===","=questions!!.size="+questions!!.size)
        }

        override fun getItemData(position: Int): FaqQuestion {
            return questions!![position]
        }
    }

    /**
     * Lists one question's attachments with two view types, 0 for images and 1 for everything
     * else, and each type has its own item layout.
     */
    inner class ResourceAdapter constructor() : BaseRecyclerAdapter(R.layout.layout_customer_service_question_resource_jpg_item) {
        private var questionResources: List<FaqResource>? = null

        override fun getItemCount(): Int {
            return questionResources!!.size
        }

        /**
         * Each bind starts a Glide load into a fresh target that tags the holder's image view with
         * itself. A load that finishes after the holder was rebound to another target is therefore
         * dropped instead of drawing the wrong picture.
         */
        override fun onBindViewData(viewHolder: AntsViewHolder, position: Int) {
            // No load starts once the activity is finishing or destroyed.
            if (isFinishing || isDestroyed) {
                return
            }
            var resource = questionResources!![position]
            if (getItemViewType(position) == 0) {
                GlideUtils.downloadIntoTarget(this@MyCustomerServiceActivity, resource.url, object : JpgResourceTarget(this@MyCustomerServiceActivity, viewHolder) {
                })
            } else {
                // Non-image resources still load a bitmap, which is shown in the video layout's
                // ivResourceVideo view.
                GlideUtils.downloadIntoTarget(this@MyCustomerServiceActivity, resource.url, object : VideoResourceTarget(this@MyCustomerServiceActivity, viewHolder) {
                })
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (questionResources!![position].isImage()) {
                0
            } else {
                1
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 0) {
                return AntsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_customer_service_question_resource_jpg_item, parent, false))
            }
            return AntsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_customer_service_question_resource_video_item, parent, false))
        }

        fun setResources(questionResources: List<HelpGroup.FaqResource>) {
            this.questionResources = questionResources
            notifyDataSetChanged()
        }

        override fun getItemData(position: Int): FaqResource {
            return questionResources!![position]
        }
    }

    /**
     * Request code 10 matches the code CallPhoneSpan passes. Once CALL_PHONE is granted, the
     * number shown in the welcome text is dialed directly; a denial does nothing.
     */
    val permissionRequestListener: PermissionCallback = object : PermissionCallback {
        override fun onPermissionGranted(requestCode: Int) {
            if (requestCode == 10) {
                val intent = Intent(Intent.ACTION_CALL)
                intent.setData(Uri.parse("tel:4000000000"))
                startActivity(intent)
            }
        }

        override fun onPermissionDenied(requestCode: Int, permissions: List<String?>?) {}
    }
}
