/*
 * Runs a registration form in which a relative picks a prison, verifies a phone number with an SMS
 * code, fills in names and ID numbers, and attaches ID-card and relationship-proof images before
 * submitting. On start, initData requests the prison list and fills the prison spinner; a
 * selection there is also saved through SIPHelper. Each upload click first records its target slot
 * in currentUploadingImage. The picker callback then previews and uploads each chosen file, and
 * the upload response stores the returned URL for whichever slot that field names at the moment
 * the response arrives. Submit runs isAllInputValid and then register, which posts the typed
 * fields together with the stored image URLs.
 */
package com.obrito.sipapp.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.obrito.sipapp.Constants;
import com.obrito.sipapp.R;
import com.obrito.sipapp.SIPHelper;
import com.obrito.sipapp.base.BaseActivity;
import com.obrito.sipapp.bean.PrisonBean;
import com.obrito.sipapp.bean.PrisonList;
import com.obrito.sipapp.http.Api;
import com.obrito.sipapp.http.PrisonListApi;
import com.obrito.sipapp.http.observer.RxResponseObserver;
import com.obrito.sipapp.http.retrofit.RetrofitUtils;
import com.obrito.sipapp.http.retrofit.RxSchedulers;
import com.obrito.sipapp.http.retrofit.RxUtils;
import com.obrito.sipapp.utils.EmptyUtils;
import com.obrito.sipapp.utils.GlideEngine;
import com.obrito.sipapp.utils.LogUtils;
import com.obrito.sipapp.utils.LubanCompressEngine;
import com.obrito.sipapp.utils.ScreenUtils;
import com.obrito.sipapp.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvChoosePrison;
    private Spinner spChoosePrison;
    private EditText etPhoneNumber;
    private TextView tvGetCode;
    private EditText etCode;
    private Spinner spRelatives;
    private EditText etPrisonerNumber;
    private EditText etPrisonerName;
    private EditText etPrisonerId;
    private EditText etRelativeName;
    private EditText etIdNumber;

    private ImageView ivIdFront;
    private ImageView ivUploadIdFront;
    private TextView tvIdFront;

    private ImageView ivIdBack;
    private ImageView ivUploadIdBack;
    private TextView tvIdBack;

    private ImageView ivRelativeCert;
    private ImageView ivUploadRelativeCert;
    private RecyclerView rvCertImages;
    private TextView tvRelativeCert;

    private TextView tvSubmit;

    /**
     * Set when the prison list loads (first record) and on every spinner selection;
     * isAllInputValid refuses to submit while it is null.
     */
    private PrisonBean selectedPrison = null;
    /**
     * Backing list of the prison spinner's adapter; requestPrisons clears and refills it in the
     * same order as prisonBeans, so a spinner position indexes both.
     */
    private final List<String> prisonNames = new ArrayList<>();
    /**
     * Created lazily on the first code request and reused afterwards; cancelled on a failed
     * request and in onDestroy.
     */
    private CountDownTimer countDownTimer = null;
    private ArrayAdapter<String> spinnerAdapter = null;
    private ArrayAdapter<String> relativesAdapter = null;
    private String selectedRelative = null;

    public static final int FRONT_IMAGE = 1; // 身份证正面图
    public static final int BACK_IMAGE = 2; // 身份证反面图
    public static final int CERT_IMAGE = 3; // 单张关系证明图
    public static final int CERT_IMAGE_LIST = 4; // 关系证明图集合
    /**
     * Server URLs returned by uploadImage for the single-image slots; null until an upload
     * succeeds, and replaced (with the old file deleted) on each later upload to the same slot.
     */
    private String frontImageUrl = null;
    private String backImageUrl = null;
    private String certImageUrl = null;

    private List<PrisonBean> prisonBeans;

    /**
     * Holds one of the image constants above; set in onSafeClick just before the picker opens, and
     * read later by updateImageView and by the upload response.
     */
    private int currentUploadingImage = 0;

    private final String[] relations =  {
            "夫妻", "父母", "子女", "兄弟姊妹", "祖父母", "外祖父母", "孙子女", "外孙子女", "儿媳和公婆", "女婿", "岳父母", "其他"
    };

    /**
     * URLs of uploaded relationship-proof images, shared with certImagesAdapter; onSafeClick caps
     * it at 6 entries and register sends it as relativeProvePic.
     */
    private List<String> certImages = new ArrayList<>();

    private CertImagesAdapter certImagesAdapter = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.ivBack);
        tvChoosePrison = findViewById(R.id.tvChoosePrison);
        spChoosePrison = findViewById(R.id.spChoosePrison);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        tvGetCode = findViewById(R.id.tvGetCode);
        etCode = findViewById(R.id.etCode);
        spRelatives = findViewById(R.id.spRelatives);
        etPrisonerNumber = findViewById(R.id.etPrisonerNumber);
        etPrisonerName = findViewById(R.id.etPrisonerName);
        etPrisonerId = findViewById(R.id.etPrisonerId);
        etRelativeName = findViewById(R.id.etRelativeName);
        etIdNumber = findViewById(R.id.etIdNumber);
        ivIdFront = findViewById(R.id.ivIdFront);
        ivUploadIdFront = findViewById(R.id.ivUploadIdFront);
        tvIdFront = findViewById(R.id.tvIdFront);
        ivIdBack = findViewById(R.id.ivIdBack);
        ivUploadIdBack = findViewById(R.id.ivUploadIdBack);
        tvIdBack = findViewById(R.id.tvIdBack);
        ivRelativeCert = findViewById(R.id.ivRelativeCert);
        ivUploadRelativeCert = findViewById(R.id.ivUploadRelativeCert);
        rvCertImages = findViewById(R.id.rvCertImages);
        tvRelativeCert = findViewById(R.id.tvRelativeCert);
        tvSubmit = findViewById(R.id.tvSubmit);

        // Proof thumbnails scroll horizontally; the adapter draws straight from certImages, so any
        // change to that list needs a notify call.
        rvCertImages.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvCertImages.setItemAnimator(new DefaultItemAnimator());
        certImagesAdapter = new CertImagesAdapter(context, R.layout.list_item_relative_cert_image, certImages);
        rvCertImages.setAdapter(certImagesAdapter);

        // The removal callback drops the entry at the given position and, when its path is
        // non-empty, asks the server to delete that uploaded file as well.
        certImagesAdapter.setListener((path, position) -> {
            certImages.remove(position);
            certImagesAdapter.notifyDataSetChanged();
            if (EmptyUtils.isNotEmpty(path)) {
                deleteImage(path);
            }
        });

        // The adapter wraps prisonNames, which is still empty here; it fills in once
        // requestPrisons succeeds and calls notifyDataSetChanged.
        spinnerAdapter = new ArrayAdapter<>(this, R.layout.list_item_spinner_item, prisonNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spChoosePrison.setAdapter(spinnerAdapter);
        // Shifts the dropdown 10dp left and 50dp down from the spinner.
        spChoosePrison.setDropDownHorizontalOffset(-ScreenUtils.dp2px(10));
        spChoosePrison.setDropDownVerticalOffset(ScreenUtils.dp2px(50));

        relativesAdapter = new ArrayAdapter<>(this, R.layout.list_item_spinner_item, relations);
        relativesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRelatives.setAdapter(relativesAdapter);
        spRelatives.setDropDownHorizontalOffset(-ScreenUtils.dp2px(10));
        spRelatives.setDropDownVerticalOffset(ScreenUtils.dp2px(50));
        // Matches the spinner's initial position 0, so a valid relation is set even if the user
        // never touches the spinner.
        selectedRelative = relations[0];
    }

    @Override
    protected void initListeners() {
        ivBack.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        ivUploadIdFront.setOnClickListener(this);
        ivUploadIdBack.setOnClickListener(this);
        ivUploadRelativeCert.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // The position maps straight into prisonBeans because the spinner's names were built from
        // that list in the same order.
        spChoosePrison.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPrison = prisonBeans.get(position);
                SIPHelper.saveData(selectedPrison);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedPrison = null;
            }
        });

        spRelatives.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedRelative = relations[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedRelative = null;
            }
        });
    }

    /**
     * The prison list must load before a prison can be selected and the form can be submitted.
     */
    @Override
    protected void initData() {
        requestPrisons();
    }

    @Override
    protected void onSafeClick(View view) {
        super.onSafeClick(view);
        // The three upload buttons differ only in the slot they record before opening the picker;
        // the slot decides where the preview appears and where the returned URL is kept.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvGetCode:
                // A code is requested only when the phone field is non-empty; no other format
                // check is made.
                if (EmptyUtils.isEmpty(etPhoneNumber.getText())) {
                    ToastUtils.showShort(this, "请输入手机号");
                    return;
                }
                startGettingCode();
                break;
            case R.id.ivUploadIdFront:
                currentUploadingImage = FRONT_IMAGE;
                selectImage(1);
                break;
            case R.id.ivUploadIdBack:
                currentUploadingImage = BACK_IMAGE;
                selectImage(1);
                break;
            case R.id.ivUploadRelativeCert:
                currentUploadingImage = CERT_IMAGE_LIST;
                // Limits the picker to the free proof slots out of 6; for example, with 2 images
                // already uploaded the picker allows 4 more, and with 6 it shows the limit toast
                // and does not open.
                int count = 6 - certImages.size();
                if (count <= 0) {
                    ToastUtils.showShort(context, "关系证明图片不超过6张");
                    return;
                }
                selectImage(count);
                break;
            case R.id.tvSubmit:
                // isAllInputValid reports its own first failing field, so nothing further is
                // needed here when it returns false.
                if (isAllInputValid()) {
                    register();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Select new images, show them and upload each one. The uploaded image url
     * is stored according to the image currently being uploaded.
     */
    private void selectImage(int maxSelectNum) {
        // Opens the gallery for still images only, with a camera entry and preview, and compresses
        // picks with Luban; maxSelectNum is 1 for the ID sides and the remaining proof count for
        // proof images.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .isPreviewImage(true)
                .isDisplayCamera(true)
                .isGif(false)
                .setCompressEngine(new LubanCompressEngine())
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setMaxSelectNum(maxSelectNum)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // On finished get images.
                        if (EmptyUtils.isEmpty(result)) {
                            LogUtils.e("PictureSelector : unable to get images.");
                            return;
                        }
                        String path;
                        for (LocalMedia media : result) {
                            // A compressed copy is preferred when one was made; otherwise the
                            // file's real path is used.
                            if (media.isCompressed()) { // Compressed
                                path = media.getCompressPath();
                            } else { // Original
                                path = media.getRealPath();
                            }
                            LogUtils.i("image path = " + path);
                            if (EmptyUtils.isEmpty(path)) {
                                LogUtils.e("Image path is empty or mull.");
                                return;
                            }
                            // Each picked file gets a preview and then its own upload request, so
                            // picking several proof images starts several uploads.
                            updateImageView(path);
                            uploadImage(path);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // On canceled selecting images.
                    }
                });
    }


    /**
     * Updates the preview for the single-image slots and hides their placeholder text; proof-list
     * images get no preview here and appear in the list only after their upload returns a URL.
     */
    private void updateImageView(String path) {
        switch (currentUploadingImage) {
            case FRONT_IMAGE:
                ivIdFront.setImageURI(Uri.parse(path));
                tvIdFront.setVisibility(View.GONE);
                break;
            case BACK_IMAGE:
                ivIdBack.setImageURI(Uri.parse(path));
                tvIdBack.setVisibility(View.GONE);
                break;
            case CERT_IMAGE:
                ivRelativeCert.setImageURI(Uri.parse(path));
                tvRelativeCert.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the file-system path in the MediaStore DATA column of the first row for the given
     * content URI; it returns null, after logging, when the resolver gives no cursor.
     */
    private File getFileFromUri(String imageUri) {
        Uri uri = Uri.parse(imageUri);
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        File file = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            file = new File(path);
            cursor.close();
        } else {
            LogUtils.e("cursor is null");
        }
        return file;
    }

    /**
     * Upload the image and keep the returned url for the image currently being
     * uploaded; a previously uploaded single image is deleted from the server.
     */
    private void uploadImage(String path) {
        File file = new File(path);
        // The loading indicator is shown per upload and hidden in both callbacks.
        showLoading();
        RetrofitUtils.createApi(Api.class).uploadImage(RxUtils.createFileBody(file)).compose(RxSchedulers.ioMain())
                .subscribe(new RxResponseObserver<String>(context) {
                    @Override
                    public void onSuccess(String result) {
                        hideLoading();
                        // An empty response counts as a failed upload: the toast asks the user to
                        // choose the image again, and the stored URL stays as it was.
                        if (EmptyUtils.isEmpty(result)) {
                            ToastUtils.showShort(context, "图片上传失败，请重新选择上传。");
                            return;
                        }
                        LogUtils.i("uploaded image url : " + result);
                        // The slot is read when the response arrives, not when the upload started.
                        switch (currentUploadingImage) {
                            case FRONT_IMAGE:
                                if (EmptyUtils.isNotEmpty(frontImageUrl)) {
                                    deleteImage(frontImageUrl);
                                }
                                frontImageUrl = result;
                                break;
                            case BACK_IMAGE:
                                if (EmptyUtils.isNotEmpty(backImageUrl)) {
                                    deleteImage(backImageUrl);
                                }
                                backImageUrl = result;
                                break;
                            case CERT_IMAGE:
                                if (EmptyUtils.isNotEmpty(certImageUrl)) {
                                    deleteImage(certImageUrl);
                                }
                                certImageUrl = result;
                                break;
                            case CERT_IMAGE_LIST:
                                // Proof images are appended rather than replaced, and the adapter
                                // is refreshed so the new thumbnail appears.
                                certImages.add(result);
                                certImagesAdapter.notifyDataSetChanged();
                                rvCertImages.smoothScrollToPosition(certImages.size());
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        hideLoading();
                        ToastUtils.showShort(context, msg);
                    }
                });
    }

    /**
     * Sends {"filePath": imagePath} to the server's delete endpoint; the outcome is only logged,
     * so a failed delete neither interrupts the user nor changes local state.
     */
    private void deleteImage(String imagePath) {
        Map<String, Object> map = new HashMap<>();
        map.put("filePath", imagePath);
        RetrofitUtils.createApi(Api.class).deleteImage(RxUtils.createBody(map))
                .compose(RxSchedulers.ioMain()).subscribe(new RxResponseObserver<String>(context) {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.d("删除图片成功");
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        LogUtils.e("删除图片失败");
                        LogUtils.e(msg);
                    }
                });
    }

    /**
     * Fires the request, greys out the button, then (re)starts a 60-second countdown; restarting
     * cancels any running timer first, so only one countdown updates the button.
     */
    private void startGettingCode() {
        requestCode();
        setCodeButtonEnable(false);
        if (countDownTimer == null) {
            // Counts down 60000 ms in 1000 ms ticks; each tick shows whole seconds left, for
            // example 45300 ms remaining shows "45秒", and onFinish restores the button.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String text = (millisUntilFinished / 1000) + "秒";
                    tvGetCode.setText(text);
                }

                @Override
                public void onFinish() {
                    setCodeButtonEnable(true);
                }
            };
        } else {
            countDownTimer.cancel();
        }
        countDownTimer.start();
    }

    /**
     * Focusable and clickable are toggled together so a disabled button ignores taps. The disabled
     * branch leaves the text alone because the countdown writes it; the enabled branch restores
     * the original label and colors.
     */
    private void setCodeButtonEnable(boolean enable) {
        tvGetCode.setFocusable(enable);
        tvGetCode.setClickable(enable);
        if (enable) {
            tvGetCode.setText("获取验证码");
            tvGetCode.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
            tvGetCode.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_borders_717cf8));
        } else {
            tvGetCode.setTextColor(ContextCompat.getColor(context, R.color.text_hint));
            tvGetCode.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_borders_eeeeee));
        }
    }

    /**
     * The server's success message is shown as a toast; on failure the countdown is stopped and
     * the button re-enabled so the user can retry at once.
     */
    private void requestCode() {
        RetrofitUtils.createApi(Api.class).getCode(etPhoneNumber.getText().toString())
                .compose(RxSchedulers.ioMain()).subscribe(new RxResponseObserver<String>(context) {
                    @Override
                    public void onSuccess(String result) {
                        ToastUtils.showShort(context, result);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        ToastUtils.showShort(context, msg);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        setCodeButtonEnable(true);
                    }
                });
    }

    /**
     * Requests page 1 with a page size of 20 from the prison-list service at
     * Constants.PRISONS_URL, which is a different base URL from Api.
     */
    private void requestPrisons() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", 1);
        map.put("pageSize", 20);
        RetrofitUtils.createApi(PrisonListApi.class, Constants.PRISONS_URL)
                .getPrisonList(RxUtils.createBody(map))
                .compose(RxSchedulers.ioMain()).subscribe(new RxResponseObserver<PrisonList>(context) {
                    @Override
                    public void onSuccess(PrisonList bean) {
                        // A null body or an empty record list is handled like a failed request: a
                        // toast is shown and the spinner stays empty.
                        if (bean == null || EmptyUtils.isEmpty(bean.getRecords())) {
                            LogUtils.e("prison list is null or empty.");
                            ToastUtils.showShort(context, "无法获取监狱列表数据");
                            return;
                        }
                        prisonBeans = bean.getRecords();
                        // Preselects the first prison and saves it, matching the spinner's default
                        // position 0 once the names are shown.
                        selectedPrison = prisonBeans.get(0);
                        SIPHelper.saveData(selectedPrison);

                        // The list is cleared before refilling so a repeated load does not
                        // duplicate names.
                        prisonNames.clear();
                        for (PrisonBean prisonBean : prisonBeans) {
                            prisonNames.add(prisonBean.getName());
                        }
                        spinnerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        LogUtils.e("cannot get prison list.");
                        ToastUtils.showShort(context, "无法获取监狱列表数据");
                    }
                });
    }

    /**
     * Builds the JSON body from the form fields; both ID-card URLs go into one array with the
     * front first and the back second, and the proof URLs go in list order. On success the server
     * message is toasted and the screen closes; on failure it stays open with the entries intact.
     */
    private void register() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", etPhoneNumber.getText().toString());
        map.put("msgCode", etCode.getText().toString());
        map.put("relationShip", selectedRelative);
        map.put("prisonName", etPrisonerName.getText().toString());
        map.put("prisonIdCard", etPrisonerId.getText().toString());
        map.put("familyName", etRelativeName.getText().toString());
        map.put("familyIdCard", etIdNumber.getText().toString());
        String[] frontAndBackImages = new String[] {frontImageUrl, backImageUrl};
        map.put("idCardPic", frontAndBackImages);
        map.put("relativeProvePic", certImages.toArray());
        showLoading();
        RetrofitUtils.createApi(Api.class).register(RxUtils.createBody(map)).compose(RxSchedulers.ioMain())
                .subscribe(new RxResponseObserver<String>(context) {
                    @Override
                    public void onSuccess(String result) {
                        hideLoading();
                        ToastUtils.showShort(context, result);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        hideLoading();
                        ToastUtils.showShort(context, msg);
                    }
                });
    }

    /**
     * Checks fields in form order and stops at the first missing one, showing its toast, so the
     * user fixes one item at a time. Image checks look only at the uploaded URLs and the proof
     * list, so an image that was picked but failed to upload still blocks submission.
     */
    private boolean isAllInputValid() {
        if (selectedPrison == null) {
            ToastUtils.showShort(context, "请选择监狱");
            return false;
        }
        if (EmptyUtils.isEmpty(etPhoneNumber.getText())) {
            ToastUtils.showShort(context, "请输入手机号");
            return false;
        }
        if (EmptyUtils.isEmpty(etCode.getText())) {
            ToastUtils.showShort(context, "请输入验证码");
            return false;
        }
        if (EmptyUtils.isEmpty(selectedRelative)) {
            ToastUtils.showShort(context, "请选择亲属关系");
            return false;
        }
        if (EmptyUtils.isEmpty(etPrisonerName.getText())) {
            ToastUtils.showShort(context, "请输入在押人员姓名");
            return false;
        }
        if (EmptyUtils.isEmpty(etPrisonerId.getText())) {
            ToastUtils.showShort(context, "请输入在押人员身份证号");
            return false;
        }
        if (EmptyUtils.isEmpty(etRelativeName.getText())) {
            ToastUtils.showShort(context, "请填写亲属姓名");
            return false;
        }
        if (EmptyUtils.isEmpty(etIdNumber.getText())) {
            ToastUtils.showShort(context, "请输入亲属身份证号");
            return false;
        }
        if (EmptyUtils.isEmpty(frontImageUrl)) {
            ToastUtils.showShort(context, "请上传身份证正面图");
            return false;
        }
        if (EmptyUtils.isEmpty(backImageUrl)) {
            ToastUtils.showShort(context, "请上传身份证反面图");
            return false;
        }
        if (EmptyUtils.isEmpty(certImages)) {
            ToastUtils.showShort(context, "请上传关系证明图片");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // A running countdown would keep writing to this closed screen's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
