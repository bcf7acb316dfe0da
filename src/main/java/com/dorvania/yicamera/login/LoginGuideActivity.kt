/*
 * Shows a guide screen with two collapsible sections. Tapping the first header shows or hides
 * lines two and three, and tapping the fourth header shows or hides lines five and six. Each
 * header's end icon is swapped to match. Each section's open state is a flag that is flipped after
 * every tap. At creation, the first three characters of each of the four body lines are colored
 * and bolded.
 */
package com.dorvania.yicamera.login

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

class LoginGuideActivity : SimpleBarRootActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the lookups below; otherwise findViewById returns null and
        // the non-null TextView parameter of setTextStyle fails.
        setContentView(R.layout.activity_login_guide)
        title = getString(R.string.account_login_enter_HowToRebind)
        setTextStyle(
            getString(R.string.account_login_logoutAccount_faq2),
            findViewById(R.id.tvOldPhoneTxt2)
        )

        setTextStyle(
            getString(R.string.account_login_logoutAccount_faq3),
            findViewById(R.id.tvOldPhoneTxt3)
        )

        setTextStyle(
            getString(R.string.account_login_logoutAccount_faq5),
            findViewById(R.id.tvOldPhoneTxt5)
        )

        setTextStyle(
            getString(R.string.account_login_logoutAccount_faq6),
            findViewById(R.id.tvOldPhoneTxt6)
        )

        // Only the two headers get this listener, and onClick ignores every other view id.
        findViewById<TextView>(R.id.tvOldPhoneTxt1).setOnClickListener(this)
        findViewById<TextView>(R.id.tvOldPhoneTxt4).setOnClickListener(this)
    }

    /**
     * Both flags start false, so the first tap on a header takes the else branch and makes its
     * lines visible.
     */
    var isOpenAccountPhone = false
    var isOpenAccountWX = false

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tvOldPhoneTxt1 -> {
                if (isOpenAccountPhone) {
                    findViewById<TextView>(R.id.tvOldPhoneTxt2).visibility = View.GONE
                    findViewById<TextView>(R.id.tvOldPhoneTxt3).visibility = View.GONE
                    findViewById<TextView>(R.id.tvOldPhoneTxt1).setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.icon_close_content, 0
                    )
                } else {
                    findViewById<TextView>(R.id.tvOldPhoneTxt2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOldPhoneTxt3).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOldPhoneTxt1).setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.icon_open_content, 0
                    )
                }
                isOpenAccountPhone = !isOpenAccountPhone
            }

            R.id.tvOldPhoneTxt4 -> {
                if (isOpenAccountWX) {
                    findViewById<TextView>(R.id.tvOldPhoneTxt5).visibility = View.GONE
                    findViewById<TextView>(R.id.tvOldPhoneTxt6).visibility = View.GONE
                    findViewById<TextView>(R.id.tvOldPhoneTxt4).setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.icon_close_content, 0
                    )
                } else {
                    findViewById<TextView>(R.id.tvOldPhoneTxt5).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOldPhoneTxt6).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOldPhoneTxt4).setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.icon_open_content, 0
                    )
                }
                isOpenAccountWX = !isOpenAccountWX
            }
        }
    }

    /**
     * Spans cover indices 0 to 2, because the end index 3 is exclusive. content must therefore
     * hold at least three characters, since setSpan rejects an end past the text length.
     */
    private fun setTextStyle(content: String, textView: TextView) {
        val builder = SpannableStringBuilder(content)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps both spans from growing over text inserted at their
        // edges.
        builder.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.color_2A333F)),
            0,
            3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = builder
    }

}
