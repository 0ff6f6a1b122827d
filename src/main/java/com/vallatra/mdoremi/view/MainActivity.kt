/*
 * Hosts the app's main WebView screen: it loads the host login page, exposes a JavaScript bridge,
 * and handles page uploads, back navigation, incoming link_url extras and an in-app APK update.
 * Uploads go openFileChooser → permission check → ImageSourceDialog → fileChooserLauncher, whose
 * result answers the stored fileChooserCallback. Updates go onUpdate → dialog →
 * requestStoragePermissionAndDownload → startDownload, and downloadReceiver matches the finished
 * id before installApk runs. onBindingReady does all setup, but when the app has not started it
 * forwards to the splash screen and returns early, so onDestroy must tolerate a receiver that was
 * never registered.
 */
package com.vallatra.mdoremi.view

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission
import com.vallatra.mdoremi.DoremiApp
import com.vallatra.mdoremi.R
import app.util.BackNavigationHandler
import app.util.UrlConfig
import app.dialog.ImageSourceDialog
import app.util.VersionComparator
import app.util.WebViewConfigurator
import binding.ActivityMainBinding
import app.webview.DoremiChromeClient
import app.webview.DoremiWebBridge
import app.webview.WebViewClientImpl
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : BaseActivity<ActivityMainBinding>(R.layout.activity_main), DoremiWebBridge.UpdateListener {

    /**
     * Created in onBindingReady and used by the back callback, so it exists only on the path that
     * did not redirect to the splash screen.
     */
    private lateinit var backNavigationHandler: BackNavigationHandler

    /**
     * Holds at most one pending upload callback. It must be answered once, with Uris or null;
     * openFileChooser and the launcher both clear it after answering.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * -1 means no download is in flight. downloadReceiver compares the broadcast's id to this
     * value to ignore other downloads.
     */
    private var downloadId: Long = -1L
    /**
     * Set each time imageCapture creates a photo file. The launcher uses it as the result when the
     * camera returns no data Uri.
     */
    lateinit var photoURI: Uri
    private lateinit var downloadManager: DownloadManager
    private var downloadedFile: File? = null

    /**
     * The check is case-insensitive, so "https" and "HTTP" pass; any other string is silently
     * ignored.
     */
    private fun loadHttpUrl(url: String) {
        if (url.startsWith("http", true)) binding.webView.loadUrl(url)
    }

    /**
     * Compares scheme and encoded authority, ignoring case, against UrlConfig's host. A target
     * using "http" when the host uses "https" gives false. A different port also gives false
     * because it is part of the authority. A host without an authority always gives false.
     */
    private fun isAppHostUrl(url: String): Boolean {
        val base = Uri.parse(UrlConfig.getHost())
        val target = Uri.parse(url)
        val baseAuthority = base.encodedAuthority ?: return false
        return target.scheme.equals(base.scheme, true) &&
            target.encodedAuthority.equals(baseAuthority, true)
    }

    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Returns before the callback is cleared, since there is nothing pending to answer.
            if (fileChooserCallback == null) return@registerForActivityResult
            // 선택 성공
            val data = result.data ?: Intent()
            // With EXTRA_OUTPUT the camera usually returns no data Uri, so photoURI is filled in
            // and parseResult reports the captured photo.
            if (data.data == null) {
                data.data = photoURI
            }
            fileChooserCallback?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    RESULT_OK,
                    data)
            )
        } else {
            // 선택 취소
            fileChooserCallback?.onReceiveValue(null)
        }

        // 콜백 초기화
        fileChooserCallback = null
    }

    /**
     * Each read builds a new intent and file and overwrites photoURI. If file creation throws, the
     * intent has no output and photoURI keeps its previous value.
     */
    private val imageCapture: Intent
        get() {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            var photoFile: File? = null
            try {
                photoFile =
                    VersionComparator.createImageFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES))
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            if (photoFile != null) {
                // The authority string must match the FileProvider authority declared for the app,
                // or getUriForFile throws.
                photoURI = FileProvider.getUriForFile(
                    this,
                    "com.vallatra.mdoremi.provider",
                    photoFile
                )

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            }
            return intent
        }

    private fun initWebView() {
        val webView = binding.webView
        WebViewConfigurator.configure(webView)

        val settings = webView.settings

        // Appends " APP_DOREMI" to the existing agent, so every request from this web view carries
        // that token.
        settings.userAgentString = "${settings.userAgentString} APP_DOREMI"

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        // Pages reach the bridge as the JavaScript object "android". The activity is also passed
        // as the bridge's update listener.
        webView.addJavascriptInterface(DoremiWebBridge(this, webView, this), "android")

        webView.webChromeClient = DoremiChromeClient(this, webView)
        webView.webViewClient = WebViewClientImpl(this)

        // Every download started by a page only shows this notice; nothing is downloaded.
        webView.setDownloadListener { _, _, _, _, _ ->
            AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage("어플에서 다운로드 불가합니다.\nPC 또는 모바일 웹에서 다운로드해주세요.")
                .setPositiveButton(R.string.confirm) { i, _ ->
                    i.dismiss()
                }.show()
        }

        // The path is concatenated directly, so the host string must supply the separating slash.
        loadHttpUrl("${UrlConfig.getHost()}mLogin.do")
    }

    /**
     * API above S_V2 (33+) gets the media read permissions. API 29–32 gets READ_EXTERNAL_STORAGE,
     * and 28 or lower also gets WRITE. CAMERA is always appended, so API 30 yields
     * READ_EXTERNAL_STORAGE, CAMERA.
     */
    private val cameraPermissions: Array<String>
        get() {
            val common = when {
                Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 -> {
                    // 안드로이드 13 이상
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                }

                Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> {
                    // 안드로이드 13 미만 29 이상
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }

                else -> {
                    // 안드로이드 28 이하
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
            }

            return common + Manifest.permission.CAMERA
        }


    override fun onBindingReady() {
        super.onBindingReady()
        // Forwards link_url to the splash screen and skips all setup below, including receiver
        // registration.
        if (!DoremiApp.getInstance().started) {
            // 스플래시 액티비티 실행
            val intent = Intent(this, SplashActivity::class.java)

            // link_url 전달
            intent.putExtra("link_url", getIntent().getStringExtra("link_url"))
            startActivity(intent)
            return
        }

        WebView.setWebContentsDebuggingEnabled(false)

        initWebView()
        backNavigationHandler = BackNavigationHandler(this)

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.webView.canGoBack()) {
                    // These are substring checks, so any URL containing "main" counts as a root
                    // page. Back then goes to the handler instead of the web history.
                    if (binding.webView.url?.contains("main") == true ||
                        binding.webView.url?.contains("afterMobileLogin.do") == true ||
                        binding.webView.url?.contains("j_spring_security_check") == true
                    ) {
                        backNavigationHandler.handleBack()
                        return
                    }

                    binding.webView.goBack()
                } else {
                    backNavigationHandler.handleBack()
                }
            }
        })

        val filter = IntentFilter()
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) // 다운로드 완료 액션을 필터에 추가
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED) // 다운로드 알림 클릭 액션을 필터에 추가

        // Registered only on this path, which is why onDestroy catches IllegalArgumentException.
        registerReceiver(downloadReceiver, filter) // BroadcastReceiver 등록
    }

    override fun onUpdate(msg: String, updateYn: String) {
        var message = msg;
        // A blank server message is replaced with the default text.
        if (message.isBlank()) {
            message = "새로운 DOREMI 앱을 다운로드합니다."
        }

        // "Y", in any case, makes the update mandatory. The dialog is non-cancelable either way,
        // and mandatory adds no close button, so update is the only exit.
        val mandatory = updateYn.equals("Y", true);
        AlertDialog.Builder(this).setCancelable(false)
            .setTitle(if (mandatory) "필수 업데이트 알림" else "업데이트 알림")
            .setMessage(message)
            .setPositiveButton(R.string.update) { _, _ ->
                requestStoragePermissionAndDownload()
            }.apply {
                if (!mandatory) setNegativeButton(R.string.close) { i, _ ->
                    i.dismiss()
                }
            }.show()
    }

    private fun requestStoragePermissionAndDownload() {
        // API 29+ starts the download without asking for a permission. Older versions first need
        // WRITE_EXTERNAL_STORAGE; if it is denied, a toast shows and nothing downloads.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            startDownload()
        } else {
            TedPermission.create().setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    startDownload()
                }

                override fun onPermissionDenied(permissions: MutableList<String>) {
                    Toast.makeText(this@MainActivity, "파일쓰기 권한이 거부되어있습니다.", Toast.LENGTH_SHORT).show()
                }
            }).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).check()
        }
    }

    private fun startDownload() {
        // Resetting first means a late broadcast for an earlier download no longer matches
        // downloadId.
        downloadId = -1L
        downloadedFile = null
        downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager

        // The timestamp gives names of the form mDoremi_yyMMdd_HHmmss.apk in the app-specific
        // external files directory. Two starts in the same second would target the same file.
        val daytime = SimpleDateFormat("yyMMdd_HHmmss", Locale.KOREA).format(Date())
        val pattern = "mDoremi_$daytime.apk"
        val file = File(getExternalFilesDir(null), pattern)
        val destinationUri = Uri.fromFile(file)

        val request = DownloadManager.Request(Uri.parse(UrlConfig.getDownloadUrl()))
            .setTitle("DOREMI")
            .setDescription("Download ... ")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationUri(destinationUri)
            .setRequiresCharging(false)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        // The id and file are recorded only after enqueue succeeds; the receiver and installApk
        // rely on both.
        downloadId = downloadManager.enqueue(request)
        downloadedFile = file
        Log.e(TAG, "path : ${downloadedFile?.path}")
    }

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            when (intent.action) {
                DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                    // Completions for other ids, including those of other apps, are ignored.
                    if (this@MainActivity.downloadId != downloadId) return
                    val query = DownloadManager.Query().setFilterById(downloadId)
                    val cursor = downloadManager.query(query)
                    if (cursor.moveToFirst()) {
                        val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        val status = cursor.getInt(statusIndex)
                        // Statuses other than successful or failed are ignored.
                        when (status) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                // 다운로드 성공 시 처리
                                Toast.makeText(context, "다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show()

                                installApk()
                            }

                            DownloadManager.STATUS_FAILED -> {
                                Toast.makeText(context, "다운로드에 실패하였습니다.", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close()
                }

                DownloadManager.ACTION_NOTIFICATION_CLICKED -> {
                    Toast.makeText(context, "Notification clicked", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun installApk() {
        // Without a recorded file, no install is attempted.
        val file = downloadedFile ?: return

        try {
            val apkUri = FileProvider.getUriForFile(
                this,
                "com.vallatra.mdoremi.provider",
                file
            )

            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // The installer needs this grant to read the content Uri.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            startActivity(installIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The receiver is unregistered only if onBindingReady reached registration.
            unregisterReceiver(downloadReceiver) // BroadcastReceiver 해제
        } catch (e: IllegalArgumentException) {
            // 초기화 전에 스플래시로 이동한 경우 등록되지 않은 상태
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val urlString = intent.getStringExtra("link_url")
            if (urlString != null) {
                if (URLUtil.isValidUrl(urlString)) {
                    // Links are ignored while the login page is shown. A null current URL does not
                    // block them, because null != true.
                    if (binding.webView.url?.contains("mLogin.do") != true) {
                        // Host URLs load in the web view; any other valid URL is handed to an
                        // external activity.
                        if (!isAppHostUrl(urlString)) {
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                            startActivity(browserIntent)
                        } else {
                            binding.webView.loadUrl(urlString)
                        }
                    }
                }

                // The extra is removed whether or not the link was used, so the same intent is not
                // processed twice.
                intent.removeExtra("link_url")
            }
        }
    }

    fun openFileChooser(filePathCallback: ValueCallback<Array<Uri>>?) {
        // Any earlier pending callback is answered with null before it is replaced, so the web
        // view is not left waiting.
        if (fileChooserCallback != null) {
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = null
        }

        fileChooserCallback = filePathCallback
        TedPermission.create().setPermissionListener(object : PermissionListener {
            override fun onPermissionGranted() {
                showImageSourceDialog()
            }

            // On denial the new callback stays pending until the next openFileChooser call answers
            // it with null.
            override fun onPermissionDenied(permissions: MutableList<String>) {
            }
        }).setPermissions(*cameraPermissions).check()
    }

    private fun showImageSourceDialog() {
        // Both choices launch through fileChooserLauncher, so one result handler answers the
        // callback.
        ImageSourceDialog(this@MainActivity, object : ImageSourceDialog.ImageSourceDialogListener {
            override fun onAlbumSelected() {
                val intent = Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                fileChooserLauncher.launch(intent);
            }

            override fun onCameraSelected() {
                fileChooserLauncher.launch(imageCapture)
            }
        }).show()
    }

    /**
     * createIntent sets the link_url extra that onBindingReady forwards to the splash screen and
     * onNewIntent handles.
     */
    companion object Launcher {
        private const val TAG = "javaClass"

        fun createIntent(context: Context, linkUrl: String?): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("link_url", linkUrl)
            return intent
        }
    }
}
