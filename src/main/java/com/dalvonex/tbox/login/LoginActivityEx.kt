/*
 * Drives phone login across five stacked pages. Page 0 asks for an SMS code and signs in. Answers
 * go to delegate classes built with this screen or a page, and setPage with a Bundle moves the
 * number, code hash and code from page to page. Two guards keep requests from overlapping: the
 * screen's nextPressed covers page 0, and each page has its own. needShowProgress starts a
 * 20-second watch that destroyProcessTimer ends by cancelling the request and clearing every
 * guard. The code countdown lives in timeTimer, and onGetCodePressed refuses to ask again while it
 * runs.
 */
package com.dalvonex.tbox.login

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.dalvonex.tbox.statistics.api.StatisticsTagAPIManager
import com.dalvonex.tbox.widget.TBoxProgressDialog
import com.umeng.analytics.MobclickAgent
import org.bouncycastle.util.encoders.Hex
import org.telegram.PhoneFormat.PhoneFormat
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.SlideView
import org.telegram.ui.CountrySelectActivity
import java.security.MessageDigest
import java.util.Locale
import java.util.Timer

/**
 * The login screen, five pages that slide: 0 the phone number and its SMS code (this screen's own fields), 1 the
 * name of a new account, 2 the two-step password, 3 the password's recovery code from the e-mail, 4 the wait
 * before an account can be reset. The pages send their requests through ConnectionsManager and hand the answers to
 * the delegates and tasks of this package; a finished login closes the screen and posts mainUserInfoChanged.
 */
class LoginActivityEx : BaseFragment() {

    /** Guards page 0's get-code and sign-in requests against a second press. */
    @Volatile
    var nextPressed = false
    /**
     * phoneField, codeField and getCodeBtn are set when PhoneView is built in createView. Reading
     * them earlier throws, which is why destroyTimer checks getCodeBtn first.
     */
    lateinit var phoneField: EditText
    lateinit var codeField: EditText
    lateinit var getCodeBtn: TextView
    private lateinit var countryButton: TextView
    private lateinit var countryCodeView: TextView

    /** The countdown of getCodeBtn until a code may be asked for again. */
    @Volatile
    var timeTimer: Timer? = null
    /**
     * Milliseconds left on the code countdown; fillNextCodeParams sets it from the server's
     * timeout, and it starts at 60000 before any code is sent.
     */
    @Volatile
    var time = 60000

    /** The 20-second watch on a request behind the progress dialog. */
    @Volatile
    var processTimer: Timer? = null
    /**
     * Milliseconds left before the watch gives up on a request; needShowProgress resets it to
     * 20000 for each request.
     */
    @Volatile
    var processTimeLeft = 20000
    /**
     * Written when either timer starts (needShowProgress and fillNextCodeParams both set it), so
     * the two countdowns share one reference time.
     */
    @Volatile
    var lastCurrentTime = 0.0

    /** The number the code was asked for (country code and digits) and the hash the server gave with the code. */
    var requestPhone: String? = null
    var phoneHash: String? = null
    var lastError: String? = null

    /**
     * Country names, sorted and filled once by loadCountries; countriesMap maps each name to its
     * calling code for selectCountry.
     */
    private val countriesArray = ArrayList<String>()
    private val countriesMap = HashMap<String, String>()
    /**
     * The index is the page number used by setPage and onBackPressed; createView fills all five
     * slots.
     */
    private val views = arrayOfNulls<LoginPage>(5)
    private var currentViewNum = 0
    private var progressDialog: TBoxProgressDialog? = null

    /**
     * Builds all five pages at once, stacked full size in one FrameLayout, with only page 0
     * visible. Switching pages then only changes visibility or slides x, so each page keeps its
     * field contents while hidden.
     */
    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Id -1 is handled as the back button, and the screen closes only when
                // onBackPressed returns true, which happens only on page 0.
                if (id == -1 && onBackPressed()) {
                    finishFragment()
                }
            }
        })
        val frameLayout = FrameLayout(context)
        views[0] = PhoneView(context)
        views[1] = LoginActivityRegisterView(context)
        views[2] = LoginActivityPasswordView(context)
        views[3] = LoginActivityRecoverView(context)
        views[4] = LoginActivityResetWaitView(context)
        for (i in views.indices) {
            views[i]!!.visibility = if (i == 0) View.VISIBLE else View.GONE
            val padding = AndroidUtilities.dp(18f)
            views[i]!!.setPadding(padding, padding, padding, 0)
            frameLayout.addView(views[i], FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        currentViewNum = 0
        actionBar.setTitle(views[0]!!.headerName)
        fragmentView = frameLayout
        return frameLayout
    }

    /**
     * Returns true only on page 0, which lets the caller close the screen. From any other page,
     * the page first clears its own state and the screen then slides back: the recovery page (3)
     * returns to the password page (2), and every other page returns to page 0. null params keep
     * what the target page holds.
     */
    override fun onBackPressed(): Boolean {
        if (currentViewNum == 0) {
            return true
        }
        views[currentViewNum]!!.onBackPressed()
        setPage(if (currentViewNum == 3) 2 else 0, true, null, true)
        return false
    }

    /**
     * Stops the code countdown and the request watch and drops the reset page's runnable before
     * the fragment is torn down.
     */
    override fun onFragmentDestroy() {
        destroyTimer()
        needHideProgress()
        (views[4] as LoginActivityResetWaitView?)?.timeRunnable = null
        super.onFragmentDestroy()
    }

    /** Shows the page, with params for it (null or empty keeps what the page holds); back slides the other way. */
    fun setPage(page: Int, animated: Boolean, params: Bundle?, back: Boolean) {
        val outView = views[currentViewNum]!!
        val newView = views[page]!!
        // Leaving the reset-wait page drops its runnable; staying on the same page keeps it.
        if (outView is LoginActivityResetWaitView && outView != newView) {
            outView.timeRunnable = null
        }
        // Params and title are applied before the same-page check, so setPage on the current page
        // just refreshes it with new params, without any animation.
        newView.setParams(params)
        actionBar.setTitle(newView.headerName)
        currentViewNum = page
        if (outView == newView) {
            return
        }
        // Example of a forward move on a 1080-pixel-wide screen: the new page starts at x=1080 and
        // slides to 0 while the old one slides to -1080. Back mirrors this, with the new page
        // coming from -1080 and the old one going to 1080. Both animations run 300 ms together.
        if (animated) {
            val width = fragmentView.resources.displayMetrics.widthPixels
            newView.x = (if (back) -width else width).toFloat()
            val hide = ObjectAnimator.ofFloat(outView, "x", (if (back) width else -width).toFloat())
            hide.addListener(LoginActivityExHideOutViewListener(outView))
            val show = ObjectAnimator.ofFloat(newView, "x", 0f)
            show.addListener(LoginActivityExShowNewViewListener(newView))
            hide.duration = 300
            show.duration = 300
            hide.start()
            show.start()
        } else {
            outView.visibility = View.GONE
            newView.visibility = View.VISIBLE
        }
    }

    /** Takes the country picked in CountrySelectActivity: its name on the button and its code before the number. */
    fun selectCountry(name: String) {
        // A name missing from countriesMap changes nothing. Otherwise the button shows the name
        // and the code view shows the code after a +, so code 7 gives +7.
        val code = countriesMap[name] ?: return
        countryButton.text = name
        countryCodeView.text = "+$code"
    }

    private fun loadCountries() {
        // Runs once: a filled list means the countries are already loaded.
        if (countriesArray.isNotEmpty()) {
            return
        }
        for (country in CountrySelectActivity.getCountries()) {
            countriesArray.add(country.name)
            countriesMap[country.name] = country.code
        }
        // Only the name list is sorted; countriesMap lookups do not depend on the order.
        countriesArray.sortWith(LoginActivityExCountryComparator)
    }

    /** Page 0's code button: asks for a code for the number, or for the same code again once the countdown ended. */
    private fun onGetCodePressed() {
        // Blocked while another page-0 request runs, while the countdown runs, or when the screen
        // is detached. timeTimer stays non-null until destroyTimer runs, so a repeat request waits
        // for that.
        if (nextPressed || timeTimer != null || parentActivity == null) {
            return
        }
        // Only digits are kept from the number field; if none remain, nothing is sent.
        val digits = PhoneFormat.stripExceptNumbers(phoneField.text.toString())
        if (digits.isEmpty()) {
            needShowInvalidAlert(null, false)
            return
        }
        // The full number is the country code's digits followed by the number's digits, so +7 with
        // 912 345-67 gives 791234567.
        val phone = PhoneFormat.stripExceptNumbers(countryCodeView.text.toString()) + digits
        StatisticsTagAPIManager.newInstance(parentActivity).uploadUserHandlerInfo(StatisticsTagAPIManager.AT_INPUT_MOBILE, phone)
        val reqId: Int
        // A resend applies only to the same full number that already has a hash. A new number, or
        // one whose code request never got a hash, starts over with sendCode and forgets the old
        // hash.
        if (phone == requestPhone && phoneHash != null) {
            val req = TLRPC.TL_auth_resendCode()
            req.phone_number = phone
            req.phone_code_hash = phoneHash
            reqId = ConnectionsManager.getInstance().sendRequest(req, LoginActivityExResendCodeDelegate(this), 10)
        } else {
            val req = TLRPC.TL_auth_sendCode()
            req.phone_number = phone
            requestPhone = phone
            phoneHash = null
            reqId = ConnectionsManager.getInstance().sendRequest(req, LoginActivityExGetCodeDelegate(this, req), 10)
        }
        // The guard is set after sending, and needShowProgress gets the request id so the watch
        // can cancel this request.
        nextPressed = true
        needShowProgress(reqId)
    }

    /** Keeps the code's hash and counts down on getCodeBtn until another code may be asked for. */
    fun fillNextCodeParams(res: TLRPC.TL_auth_sentCode) {
        // The hash is stored first, so a later resend or sign-in uses this code's hash.
        phoneHash = res.phone_code_hash
        // Cancels any running countdown first, so only one timer ticks.
        destroyTimer()
        // The server timeout is in seconds, and 0 or less falls back to 60. A timeout of 120 gives
        // time = 120000 ms.
        time = (if (res.timeout > 0) res.timeout else 60) * 1000
        lastCurrentTime = System.currentTimeMillis().toDouble()
        val timer = Timer()
        timeTimer = timer
        // The task first runs at once, then every 1000 ms.
        timer.schedule(LoginActivityExTimerTask(this), 0, 1000)
        codeField.requestFocus()
        StatisticsTagAPIManager.newInstance(parentActivity).uploadUserHandlerInfo(StatisticsTagAPIManager.AT_SEND_SMS, requestPhone)
    }

    /** Stops the code countdown; getCodeBtn asks for a code again. */
    fun destroyTimer() {
        timeTimer?.cancel()
        timeTimer = null
        // onFragmentDestroy also calls this, possibly before createView has built PhoneView, so
        // the lateinit button is checked before use.
        if (this::getCodeBtn.isInitialized) {
            getCodeBtn.text = LocaleController.getString("GetCode", R.string.GetCode)
        }
    }

    /** The process timer ran out: the request is dropped and the pages may be pressed again. */
    fun destroyProcessTimer(reqId: Int) {
        // Cancels the request first, then clears the screen's guard and every page's, so whichever
        // page sent the request can be pressed again.
        ConnectionsManager.getInstance().cancelRequest(reqId, true)
        needHideProgress()
        nextPressed = false
        for (view in views) {
            view?.nextPressed = false
        }
    }

    /**
     * With banned set, the alert names the number, formatted from its digits with a leading +.
     * Otherwise phone is ignored and the generic invalid-number text shows. Both alerts use the
     * app name as title.
     */
    fun needShowInvalidAlert(phone: String?, banned: Boolean) {
        needShowAlert(LocaleController.getString("AppName", R.string.AppName),
                if (banned) LocaleController.formatString("BannedPhoneNumber", R.string.BannedPhoneNumber, PhoneFormat.getInstance().format("+" + phone))
                else LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber))
    }

    fun needShowAlert(title: String, text: String?) {
        // No text, or a detached screen, shows nothing.
        if (text == null || parentActivity == null) {
            return
        }
        val builder = AlertDialog.Builder(parentActivity)
        builder.setTitle(title)
        builder.setMessage(text)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        showDialog(builder.create())
    }

    /** Shows the progress dialog while request reqId runs, and watches it for 20 seconds. */
    fun needShowProgress(reqId: Int) {
        // Needs an attached activity; without one, neither the dialog nor the watch starts.
        val activity = parentActivity ?: return
        // One dialog is kept and reused across requests.
        val dialog = progressDialog ?: TBoxProgressDialog(activity)
        progressDialog = dialog
        dialog.show(LocaleController.getString("Loading", R.string.Loading), false)
        // A previous watch is cancelled, so only the latest request is watched and only its id is
        // cancelled on time-out.
        processTimer?.cancel()
        processTimeLeft = 20000
        lastCurrentTime = System.currentTimeMillis().toDouble()
        val timer = Timer()
        processTimer = timer
        // The first tick comes at once, then one every 1000 ms, each carrying reqId.
        timer.schedule(LoginActivityExProcessTimerTask(this, reqId), 0, 1000)
    }

    /**
     * Stops the watch and dismisses the dialog, skipping whichever is missing; the dialog object
     * is kept for needShowProgress to reuse.
     */
    fun needHideProgress() {
        processTimer?.cancel()
        processTimer = null
        progressDialog?.dismiss()
    }

    /** A login finished: the screen closes and mainUserInfoChanged tells LaunchActivity to show the chats. */
    fun needFinishActivity() {
        // The timers and dialog go first, so none of them runs after the screen closes; the
        // notification is posted last.
        destroyTimer()
        needHideProgress()
        finishFragment()
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.mainUserInfoChanged)
    }

    /** A page of the login screen: its title, the params it is opened with, its own double-press guard. */
    abstract inner class LoginPage(context: Context) : SlideView(context) {
        /**
         * Gives the screen to classes that hold only a page.
         */
        val activity: LoginActivityEx get() = this@LoginActivityEx

        /**
         * Separate from the screen's nextPressed: pages 1 to 4 check only their own guard, and
         * destroyProcessTimer clears both.
         */
        @Volatile
        var nextPressed = false

        abstract val headerName: String

        /**
         * The default ignores params; pages that take data override it.
         */
        open fun setParams(params: Bundle?) {
        }

        /** Marks a wrong entry in the page's field; clear empties it. */
        fun showFieldError(field: EditText, clear: Boolean, error: String) {
            if (clear) {
                field.setText("")
            }
            field.error = error
            field.requestFocus()
        }
    }

    /** Page 0: the country, the phone number and the SMS code; Next signs in with the code. */
    inner class PhoneView(context: Context) : LoginPage(context) {
        override val headerName: String = LocaleController.getString("YourPhone", R.string.YourPhone)

        /**
         * Sets the screen's lateinit fields from the inflated layout, so they exist only once
         * createView has built this page.
         */
        init {
            View.inflate(context, R.layout.login_phone_view, this)
            countryButton = findViewById(R.id.login_country)
            countryCodeView = findViewById(R.id.login_country_code)
            phoneField = findViewById(R.id.login_phone)
            codeField = findViewById(R.id.login_code)
            getCodeBtn = findViewById(R.id.login_get_code)
            countryButton.setOnClickListener(LoginActivityExInitClickListener(this@LoginActivityEx))
            phoneField.setOnEditorActionListener(LoginActivityExEditorActionListener)
            getCodeBtn.setOnClickListener { onGetCodePressed() }
            findViewById<View>(R.id.login_next).setOnClickListener { onNextPressed() }
            loadCountries()
            // Countries load before the default is picked: the country whose short name matches
            // the device locale's country, or else the first in sorted order.
            val country = CountrySelectActivity.getCountries().firstOrNull { it.shortname == Locale.getDefault().country }
            selectCountry(country?.name ?: countriesArray.firstOrNull() ?: "")
        }

        override fun onNextPressed() {
            // Uses the screen's guard rather than the page's, so signing in and asking for a code
            // never overlap.
            if (this@LoginActivityEx.nextPressed || parentActivity == null) {
                return
            }
            val code = codeField.text.toString().trim()
            // phoneHash stays null until a code request gets an answer, so a typed code with no
            // code sent is refused like a wrong one.
            if (code.isEmpty() || phoneHash == null) {
                needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("InvalidCode", R.string.InvalidCode))
                return
            }
            StatisticsTagAPIManager.newInstance(parentActivity).uploadUserHandlerInfo(StatisticsTagAPIManager.AT_INPUT_SMS, requestPhone)
            val req = TLRPC.TL_auth_signIn()
            // Signs in with requestPhone, the number the code was sent to, not the field's current
            // text, so editing the field after asking changes nothing.
            req.phone_number = requestPhone
            req.phone_code_hash = phoneHash
            req.phone_code = code
            this@LoginActivityEx.nextPressed = true
            needShowProgress(ConnectionsManager.getInstance().sendRequest(req, VerifySmsCodeRequestDelegate(this@LoginActivityEx, req), 10))
        }
    }

    /** Page 1: the name of a new account for the number and code of page 0 (or of a reset account). */
    inner class LoginActivityRegisterView(context: Context) : LoginPage(context) {
        override val headerName: String = LocaleController.getString("YourName", R.string.YourName)
        private val firstNameField: EditText
        private val lastNameField: EditText
        /**
         * These shadow the screen's fields of the same name; this page signs up with what
         * setParams gave it.
         */
        private var requestPhone: String? = null
        private var phoneHash: String? = null
        private var phoneCode: String? = null

        init {
            View.inflate(context, R.layout.login_register_view, this)
            firstNameField = findViewById(R.id.register_first_name)
            lastNameField = findViewById(R.id.register_last_name)
            lastNameField.setOnEditorActionListener(RegisterViewEditorActionListener(this))
            findViewById<View>(R.id.register_next).setOnClickListener { onNextPressed() }
            findViewById<View>(R.id.register_cancel).setOnClickListener(RegisterViewClickListener(this))
        }

        override fun setParams(params: Bundle?) {
            // Only a bundle with data resets the page: it takes the number, hash and code and
            // empties both name fields.
            if (params == null || params.isEmpty) {
                return
            }
            requestPhone = params.getString("phoneFormated")
            phoneHash = params.getString("phoneHash")
            phoneCode = params.getString("code")
            firstNameField.setText("")
            lastNameField.setText("")
            firstNameField.requestFocus()
        }

        override fun onNextPressed() {
            if (nextPressed) {
                return
            }
            val req = TLRPC.TL_auth_signUp()
            req.phone_number = requestPhone
            req.phone_code_hash = phoneHash
            req.phone_code = phoneCode
            // Both names are sent trimmed of surrounding spaces.
            req.first_name = firstNameField.text.toString().trim()
            req.last_name = lastNameField.text.toString().trim()
            nextPressed = true
            needShowProgress(ConnectionsManager.getInstance().sendRequest(req, RegisterViewRequestDelegate(this), 10))
        }

        override fun onBackPressed(): Boolean {
            // Forgets the number, hash and code, so this page needs a fresh bundle the next time
            // it is opened.
            requestPhone = null
            phoneHash = null
            phoneCode = null
            return true
        }

        /** Counts the new account's country (by the calling code it was registered with). */
        fun uploadCountryToUmeng() {
            // Takes the calling code from the formatted number: the text before the first space,
            // without the +. A formatted +7 912 345-67 gives 7. If no country has that code, the
            // code itself is counted.
            val code = PhoneFormat.getInstance().format("+" + requestPhone).substringBefore(' ').removePrefix("+")
            val country = CountrySelectActivity.getCountries().firstOrNull { it.code == code }
            MobclickAgent.onEvent(parentActivity, "register_country", country?.shortname ?: code)
        }
    }

    /** Page 2: the two-step password, checked as a hash with the account's salt. */
    inner class LoginActivityPasswordView(context: Context) : LoginPage(context) {
        val loginActivity: LoginActivityEx get() = this@LoginActivityEx
        override val headerName: String = LocaleController.getString("LoginPassword", R.string.LoginPassword)
        private val passwordField: EditText
        var requestPhone: String? = null
        var phoneHash: String? = null
        var phoneCode: String? = null
        /**
         * True only when the bundle's has_recovery is 1; any other value, or none, gives false.
         */
        var hasRecovery = false
        /**
         * Starts empty and is replaced only by a bundle with data.
         */
        private var currentSalt = ByteArray(0)

        init {
            View.inflate(context, R.layout.login_password_view, this)
            passwordField = findViewById(R.id.password_field)
            passwordField.setOnEditorActionListener(PasswordEditorActionListener(this))
            findViewById<View>(R.id.password_next).setOnClickListener { onNextPressed() }
            findViewById<View>(R.id.password_forgot).setOnClickListener(RecoverPasswordClickListener(this))
            findViewById<View>(R.id.password_reset).setOnClickListener(ResetAccountClickListener(this))
        }

        /** An empty bundle (back from the recovery page) keeps the account's salt, number, hash and code. */
        override fun setParams(params: Bundle?) {
            // The field is cleared on every call, even for an empty bundle.
            passwordField.setText("")
            if (params == null || params.isEmpty) {
                return
            }
            // The salt arrives as hex text and is decoded to bytes.
            currentSalt = Hex.decode(params.getString("current_salt") ?: "")
            val hint = params.getString("hint")
            // An empty or missing hint falls back to the generic password label.
            passwordField.hint = if (hint.isNullOrEmpty()) LocaleController.getString("LoginPassword", R.string.LoginPassword) else hint
            requestPhone = params.getString("phoneFormated")
            phoneHash = params.getString("phoneHash")
            phoneCode = params.getString("code")
            hasRecovery = params.getInt("has_recovery") == 1
        }

        override fun onNextPressed() {
            if (nextPressed) {
                return
            }
            val password = passwordField.text.toString()
            // An empty password is flagged in the field and no request is sent.
            if (password.isEmpty()) {
                onPasscodeError(false)
                return
            }
            val req = TLRPC.TL_auth_checkPassword()
            // The hash is SHA-256 over the salt, the password's UTF-8 bytes, and the salt again.
            // The order matters, since changing any part gives a different hash.
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(currentSalt)
            digest.update(password.toByteArray(Charsets.UTF_8))
            digest.update(currentSalt)
            req.password_hash = digest.digest()
            nextPressed = true
            needShowProgress(ConnectionsManager.getInstance().sendRequest(req, PasswordLoginDelegate(this), 10))
        }

        fun onPasscodeError(clear: Boolean) {
            showFieldError(passwordField, clear, LocaleController.getString("WrongPassword", R.string.WrongPassword))
        }
    }

    /** Page 3: the recovery code that the server e-mailed; it signs in and drops the password. */
    inner class LoginActivityRecoverView(context: Context) : LoginPage(context) {
        override val headerName: String = LocaleController.getString("PasswordRecovery", R.string.PasswordRecovery)
        private val codeField: EditText
        private val emailView: TextView

        init {
            View.inflate(context, R.layout.login_recover_view, this)
            codeField = findViewById(R.id.recover_code)
            emailView = findViewById(R.id.recover_email)
            codeField.setOnEditorActionListener(RecoverEditorActionListener(this))
            findViewById<View>(R.id.recover_next).setOnClickListener { onNextPressed() }
            findViewById<View>(R.id.recover_trouble).setOnClickListener(RecoverEmailTroubleClickListener(this))
        }

        override fun setParams(params: Bundle?) {
            // Only a bundle with data clears the code field and shows the pattern of the address
            // the code went to.
            if (params == null || params.isEmpty) {
                return
            }
            codeField.setText("")
            emailView.text = LocaleController.formatString("RestoreEmailSent", R.string.RestoreEmailSent, params.getString("email_unconfirmed_pattern"))
            codeField.requestFocus()
        }

        override fun onNextPressed() {
            if (nextPressed) {
                return
            }
            val code = codeField.text.toString().trim()
            // An empty code is flagged in the field and no request is sent.
            if (code.isEmpty()) {
                onPasscodeError(false)
                return
            }
            val req = TLRPC.TL_auth_recoverPassword()
            req.code = code
            nextPressed = true
            needShowProgress(ConnectionsManager.getInstance().sendRequest(req, LoginActivityRecoverViewRequestDelegate(this), 10))
        }

        fun onPasscodeError(clear: Boolean) {
            showFieldError(codeField, clear, LocaleController.getString("WrongCode", R.string.WrongCode))
        }
    }

    /** Page 4: counts down the wait the server set before the account may be reset; then its button resets it. */
    inner class LoginActivityResetWaitView(context: Context) : LoginPage(context) {
        override val headerName: String = LocaleController.getString("ResetAccount", R.string.ResetAccount)
        private val timeText: TextView
        var requestPhone: String? = null
        var phoneHash: String? = null
        var phoneCode: String? = null
        /**
         * startTime and waitTime are seconds, as updateTimeText formats them; startTime is
         * compared with ConnectionsManager's currentTime.
         */
        var startTime = 0
        var waitTime = 0
        /**
         * Dropped whenever the page is left or the screen is destroyed.
         */
        var timeRunnable: Runnable? = null

        init {
            View.inflate(context, R.layout.login_reset_wait_view, this)
            timeText = findViewById(R.id.reset_wait_time)
            findViewById<View>(R.id.reset_wait_button).setOnClickListener(ResetWaitViewClickListener(this))
        }

        override fun setParams(params: Bundle?) {
            if (params == null || params.isEmpty) {
                return
            }
            requestPhone = params.getString("phoneFormated")
            phoneHash = params.getString("phoneHash")
            phoneCode = params.getString("code")
            startTime = params.getInt("startTime")
            waitTime = params.getInt("waitTime")
            val runnable = ResetWaitViewTimeRunnable(this)
            timeRunnable = runnable
            // The runnable runs once right away, so the wait shows without delay.
            runnable.run()
        }

        /** The time left as h:mm:ss; at zero the button resets. */
        fun updateTimeText() {
            // Seconds left are waitTime minus the time since startTime, never below 0. With
            // waitTime 90061 and no time passed, the text reads 25:01:01; hours are not wrapped at
            // 24.
            val left = Math.max(0, waitTime - (ConnectionsManager.getInstance().currentTime - startTime))
            val time = String.format(Locale.US, "%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)
            timeText.text = LocaleController.formatString("ResetAccountIn", R.string.ResetAccountIn, time)
        }

        override fun onBackPressed(): Boolean {
            // Drops the runnable but keeps the number, hash and code until a new bundle replaces
            // them.
            timeRunnable = null
            return true
        }
    }
}
