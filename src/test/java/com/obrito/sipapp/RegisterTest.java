/*
 * Drives the registration screen the way a user would, against the back-end started by Host, and
 * checks it by the toasts it shows and by its private fields read through AppTesting.field. The
 * first test fills the form one field at a time, submitting after each step, so the validation
 * toast proves the order in which fields are checked. It then uploads the pictures, is refused for
 * a wrong code, succeeds with the back-end's code, and logs in to read the stored user back. The
 * second test covers replacing, deleting and capping the upload slots. Both rely on pick, which
 * stands in for the picker screen by calling the SelectorConfig's compress engine and result
 * listener directly.
 */
package com.obrito.sipapp;

import static com.obrito.sipapp.AppTesting.click;
import static com.obrito.sipapp.AppTesting.field;
import static com.obrito.sipapp.AppTesting.httpStatus;
import static com.obrito.sipapp.AppTesting.lastToast;
import static com.obrito.sipapp.AppTesting.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import backend.PrisonBackend;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.http.Api;
import com.obrito.sipapp.http.bean.ResponseEntity;
import com.obrito.sipapp.http.retrofit.RetrofitUtils;
import com.obrito.sipapp.http.retrofit.RxUtils;
import com.obrito.sipapp.testing.Host;
import com.obrito.sipapp.ui.LoginActivity;
import com.obrito.sipapp.ui.RegisterActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration with pictures picked through PictureSelector, compressed and uploaded; the
 * field checks in order and the upload slots it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Takes "139" plus the last eight digits of nanoTime, zero-padded, giving 11 digits: a
     * remainder of 78901234 gives 13978901234 and 42 gives 13900000042. A different number each
     * run keeps a registration from meeting one already held by the back-end, which lives for the
     * whole JVM.
     */
    private final String phone = String.format("139%08d", System.nanoTime() % 100000000L);

    @Before
    public void freshPicker() throws Exception {
        // PictureSelector keeps the time of its last open in a static; each test's clock starts anew.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        // getDeclaredField also returns non-public fields, and setAccessible lets the write reach
        // one; the null target works because the field is static.
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Test
    public void registerChecksFieldsInOrderUploadsPicturesPostsTheFormAndCloses() throws Exception {
        // Kept for smsCode below, which reads the code the back-end issued for a phone.
        PrisonBackend backend = Host.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tvRegister));
        RegisterActivity a = AppTesting.started(login, RegisterActivity.class);
        // Runs the main looper for up to 15 s until the prison spinner's adapter has at least two
        // entries, so the form is loaded before anything is typed.
        assertTrue(Host.idleUntil(() -> ((Spinner) a.findViewById(R.id.spChoosePrison)).getAdapter().getCount() >= 2, 15000));
        Spinner relations = a.findViewById(R.id.spRelatives);
        relations.setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the layout pass reports the pick
        assertEquals("子女", field(a, "selectedRelative"));

        // Each submit with one more field filled must show the next field's prompt, so the
        // expected toasts, in sequence, fix the order of the checks.
        expectOnSubmit(a, "请输入手机号");
        type(a, R.id.etPhoneNumber, phone);
        expectOnSubmit(a, "请输入验证码");
        click(a.findViewById(R.id.tvGetCode));
        assertTrue(toasted("验证码已发送", 10000));
        // Any six digits pass the empty check; this code is refused by the server at the first
        // full submit below.
        type(a, R.id.etCode, "000000");
        expectOnSubmit(a, "请输入在押人员姓名");
        type(a, R.id.etPrisonerName, "王五");
        expectOnSubmit(a, "请输入在押人员身份证号");
        type(a, R.id.etPrisonerId, "110101199001011234");
        expectOnSubmit(a, "请填写亲属姓名");
        type(a, R.id.etRelativeName, "王六");
        expectOnSubmit(a, "请输入亲属身份证号");
        type(a, R.id.etIdNumber, "110101199201011234");
        expectOnSubmit(a, "请上传身份证正面图");

        // The returned media let the test check that the compress engine ran; the upload itself is
        // done once frontImageUrl is set.
        List<LocalMedia> front = pick(a, R.id.ivUploadIdFront, image("front.jpg"));
        assertTrue(front.get(0).isCompressed());
        assertTrue(Host.idleUntil(() -> field(a, "frontImageUrl") != null, 10000));
        assertEquals(View.GONE, a.findViewById(R.id.tvIdFront).getVisibility());
        expectOnSubmit(a, "请上传身份证反面图");
        pick(a, R.id.ivUploadIdBack, image("back.jpg"));
        assertTrue(Host.idleUntil(() -> field(a, "backImageUrl") != null, 10000));
        expectOnSubmit(a, "请上传关系证明图片");
        // Two proofs in one pick, so certImages reaching two shows that every item of a result is
        // uploaded.
        pick(a, R.id.ivUploadRelativeCert, image("proof1.jpg"), image("proof2.jpg"));
        assertTrue(Host.idleUntil(() -> certImages(a).size() == 2, 10000));
        String frontUrl = (String) field(a, "frontImageUrl");
        // A 200 on the stored URL shows the upload really reached the server.
        assertEquals(200, httpStatus(frontUrl));

        ShadowToast.reset();
        click(a.findViewById(R.id.tvSubmit));
        // The form is complete, so this refusal comes from the server's code check, and the screen
        // stays open.
        assertTrue(toasted("验证码错误", 10000));
        assertFalse(a.isFinishing());

        // Replaces the wrong code with the one the back-end sent for this phone.
        type(a, R.id.etCode, backend.smsCode(phone));
        ShadowToast.reset();
        click(a.findViewById(R.id.tvSubmit));
        assertTrue(toasted("注册成功，等待审核", 10000));
        assertTrue(a.isFinishing());

        // The back-end holds the new user as the form gave it.
        RetrofitUtils.createApi(Api.class).getCode(phone).blockingFirst();
        // The getCode call above makes the back-end issue a fresh code, so smsCode here reads the
        // code the login must send.
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("msgCode", backend.smsCode(phone));
        ResponseEntity<User> answer = RetrofitUtils.createApi(Api.class).login(RxUtils.createBody(body)).blockingFirst();
        assertTrue(answer.getStatusMsg(), answer.isSuccess());
        // familyName holds the relative's name typed into the form and prisonName the prisoner's
        // name.
        assertEquals("王六", answer.getData().getFamilyName());
        assertEquals("王五", answer.getData().getPrisonName());
    }

    @Test
    public void uploadSlotsReplaceDeleteAndCapTheProofs() throws Exception {
        Host.backend();
        // Built directly rather than from the login screen; the back-end started above answers its
        // requests.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> ((Spinner) a.findViewById(R.id.spChoosePrison)).getAdapter().getCount() >= 2, 15000));

        pick(a, R.id.ivUploadIdFront, image("f1.jpg"));
        assertTrue(Host.idleUntil(() -> field(a, "frontImageUrl") != null, 10000));
        String first = (String) field(a, "frontImageUrl");
        pick(a, R.id.ivUploadIdFront, image("f2.jpg"));
        // Waits for the second upload to replace the URL held in the slot.
        assertTrue(Host.idleUntil(() -> !first.equals(field(a, "frontImageUrl")), 10000));
        assertTrue("the replaced picture is deleted on the server",
                Host.idleUntil(() -> status(first) == 404, 10000));
        // The new picture is still served while the old one returns 404.
        assertEquals(200, httpStatus((String) field(a, "frontImageUrl")));

        pick(a, R.id.ivUploadRelativeCert, image("p1.jpg"), image("p2.jpg"));
        assertTrue(Host.idleUntil(() -> certImages(a).size() == 2, 10000));
        RecyclerView list = a.findViewById(R.id.rvCertImages);
        // Lays out the list so view holders exist for findViewHolderForAdapterPosition.
        AppTesting.layout(list);
        String removed = certImages(a).get(0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        assertEquals(1, certImages(a).size());
        // The proof left is the other of the two, so the delete removed the tapped row.
        assertNotEquals(removed, certImages(a).get(0));
        assertTrue("a removed proof is deleted on the server", Host.idleUntil(() -> status(removed) == 404, 10000));

        pick(a, R.id.ivUploadRelativeCert, image("p3.jpg"), image("p4.jpg"), image("p5.jpg"), image("p6.jpg"), image("p7.jpg"));
        // One proof is held and the cap toasted below is six, so the picker allows five more.
        assertEquals(5, SelectorProviders.getInstance().getSelectorConfig().maxSelectNum);
        // pick hands over all five files whatever the limit, and 1 + 5 brings the slot to six.
        assertTrue(Host.idleUntil(() -> certImages(a).size() == 6, 15000));
        ShadowToast.reset();
        // With six proofs held, a tap on the upload button is refused with the cap toast instead.
        click(a.findViewById(R.id.ivUploadRelativeCert));
        assertEquals("关系证明图片不超过6张", lastToast());
    }

    /**
     * Taps the upload button, then does PictureSelector's part with the user's pick: its compress
     * engine, then its result listener.
     */
    private static List<LocalMedia> pick(RegisterActivity a, int button, File... files) {
        // PictureSelector ignores a second open within 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The click opens the picker, which leaves its SelectorConfig in the SelectorProviders
        // singleton read next.
        click(a.findViewById(button));
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File file : files) {
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setRealPath(file.getPath());
            media.setMimeType("image/jpeg");
            picked.add(media);
        }
        // Compresses the picked media, then hands the result to the activity's result listener,
        // the order in which the picker would call them.
        config.compressEngine.onStartCompress(a, picked, result -> config.onResultCallListener.onResult(result));
        // Compression can finish off the main looper, so this waits until every item has a
        // compress path before the media are returned.
        assertTrue(Host.idleUntil(() -> picked.stream().allMatch(m -> m.getCompressPath() != null), 10000));
        return picked;
    }

    /**
     * The bytes include the file name, so each picture's content differs from the others'.
     */
    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), ("picture " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static void type(RegisterActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void expectOnSubmit(RegisterActivity a, String toast) {
        click(a.findViewById(R.id.tvSubmit));
        assertEquals(toast, lastToast());
    }

    @SuppressWarnings("unchecked")
    private static List<String> certImages(RegisterActivity a) {
        return (List<String>) field(a, "certImages");
    }

    /**
     * Any failure of the request becomes -1, so a wait for 404 keeps polling instead of throwing.
     */
    private static int status(String url) {
        try {
            return httpStatus(url);
        } catch (Exception e) {
            return -1;
        }
    }

}
