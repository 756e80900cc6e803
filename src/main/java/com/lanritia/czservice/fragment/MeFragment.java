/*
 * Builds the user profile screen inside HomeActivity and handles edits to the nickname, address
 * and avatar. It reads the phone, nickname, address, wallet and icon from the "user"
 * SharedPreferences. Each edit runs a network request on a new thread and passes the raw JSON
 * reply to a Handler: handler1 for nickname and address, handler2 for the avatar. That handler
 * writes the accepted value to the preferences and refreshes the view. The avatar edit chains
 * activity results: camera or gallery, then ClipHeaderActivity for cropping, then an upload and a
 * second request that stores the returned icon. onResume reads views and homeActivity that
 * onCreateView assigns, so it depends on onCreateView having run first.
 */
package com.lanritia.czservice.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanritia.czservice.ClipHeaderActivity;
import com.lanritia.czservice.HomeActivity;
import com.lanritia.czservice.LoginAndRegisterActivity;
import com.lanritia.czservice.R;
import com.lanritia.czservice.chongzhi.ChongzhiActivity;
import com.lanritia.czservice.myview.CustomSetAddressDialog;
import com.lanritia.czservice.myview.CustomSetDialog;
import com.lanritia.czservice.myview.RoundImageView;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.setting.SetPasswordActivity;
import com.lanritia.czservice.setting.SettingActivity;
import com.lanritia.czservice.util.HttpUtil;
import com.lanritia.czservice.util.OpenAnim;
import com.lanritia.czservice.util.ToUtf8;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment reads the login state from its host on every check, so it must be attached to a
 * HomeActivity; the cast in onCreateView throws ClassCastException under any other activity.
 */
public class MeFragment extends Fragment {


    /**
     * Round avatar that is shown only while logged in. handler2 and onResume load the stored icon
     * into it.
     */
    RoundImageView userimg;
    /**
     * Placeholder image that onResume shows only while logged out; tapping it always opens the
     * login screen.
     */
    ImageView userimg1;
    /**
     * 拍照
     */
    private static final int RESULT_CAPTURE = 100;
    /**
     * onActivityResult routes results by these request codes alone, so the three values must stay
     * distinct. CROP_PHOTO is the code used for the ClipHeaderActivity result.
     */
    private static final int RESULT_PICK = 101; // 相册选择
    private static final int CROP_PHOTO = 102; // 裁剪结果
    /**
     * Target file for the camera's full-size photo. It is set in initData before any picker is
     * shown, and the RESULT_CAPTURE branch reads the photo from here, not from the result intent.
     */
    private File tempFile;
    /**
     * Created on first use in showPopupWindow and then reused, so its listeners are bound only
     * once.
     */
    private PopupWindow popWindow; // 选择是拍照或者相册获取图片的popuwindow；
    private TextView photograph, albums; // 相机;相册
    private LinearLayout cancel; //取消
    private LayoutInflater layoutInflater;
    private TextView my_name, my_address, my_money, my_phone; // 昵称
    private TextView please_gologin;
    /**
     * Host activity, used for every login check; it is set in onCreateView before any listener can
     * run.
     */
    private HomeActivity homeActivity;
    RelativeLayout setpassword;
    RelativeLayout set_myname, set_address;
    /**
     * Set on a worker thread after UTF-8 conversion and read later by handler1 on success. A
     * second edit started before the first reply arrives overwrites it.
     */
    private String user_name;
    /**
     * Same lifecycle as user_name, but for the address dialog and its handler1 branch.
     */
    private String address;

    private byte[] datas;
    private char[] ch;
    /**
     * Cropped image that the upload thread in setPicToView sends; it is a field so the anonymous
     * thread can read it.
     */
    private File file;
    /**
     * Icon value taken from the upload reply. handler2 saves it to the preferences only after the
     * second request returns code "200".
     */
    private String icon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.me_fragment, container, false);
        // The host must be set before the login checks that follow, which decide which rows are
        // enabled or visible.
        homeActivity = (HomeActivity) getActivity();
        setpassword = (RelativeLayout) view.findViewById(R.id.setpassword);
        set_myname = (RelativeLayout) view.findViewById(R.id.my_name_rel);
        set_address = (RelativeLayout) view.findViewById(R.id.set_address);

        //根据是否登录设置可用项
        if (homeActivity.islogin()) {
            setpassword.setVisibility(View.VISIBLE);
            set_myname.setEnabled(true);
            set_address.setEnabled(true);
        } else {
            set_myname.setEnabled(false);
            set_address.setEnabled(false);
            setpassword.setVisibility(View.GONE);
        }
        // The password row is visible only when logged in, so this listener can fire only for a
        // logged-in user.
        setpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SetPasswordActivity.class);
                startActivity(intent);
                OpenAnim.right_left_open(getActivity());
            }
        });
        //点击充值
        view.findViewById(R.id.chongzhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChongzhiActivity.class);
                startActivity(intent);
                OpenAnim.right_left_open(getActivity());
            }
        });

        //点击设置地址
        set_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogAddress();
            }
        });
        // 点击设置昵称，
        set_myname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });
        // Kept for showPopupWindow, which inflates the picker layout later, outside this method.
        layoutInflater = inflater;
        please_gologin = (TextView) view.findViewById(R.id.please_gologin);
        // Same login test as above; onResume repeats it each time the screen returns, so the state
        // set here holds only until the first resume.
        if (homeActivity.islogin()) {
            please_gologin.setVisibility(View.GONE);
        } else {
            please_gologin.setVisibility(View.VISIBLE);
        }
        // Must run before the avatar can be tapped, because the camera intent and the capture
        // result both rely on tempFile.
        initData(savedInstanceState);
        // These views are kept in fields because onResume, handler1 and handler2 update them
        // later.
        userimg = (RoundImageView) view.findViewById(R.id.userimg);
        userimg1 = (ImageView) view.findViewById(R.id.userimg1);
        my_name = (TextView) view.findViewById(R.id.my_name);
        my_address = (TextView) view.findViewById(R.id.my_address);
        my_money = (TextView) view.findViewById(R.id.my_money);
        my_phone = (TextView) view.findViewById(R.id.my_phone);

        // 点击用户头像
        view.findViewById(R.id.userimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users get the camera/gallery picker; everyone else is sent to the
                // login screen.
                if (homeActivity.islogin()) {
                    showPopupWindow(v);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginAndRegisterActivity.class);
                    startActivity(intent);
                    OpenAnim.right_left_open(getActivity());
                }
            }
        });

        //设置
        view.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                OpenAnim.right_left_open(getActivity());
            }
        });
        // The placeholder avatar only appears while logged out, so it always leads to login.
        view.findViewById(R.id.userimg1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginAndRegisterActivity.class);
                startActivity(intent);
                OpenAnim.right_left_open(getActivity());
            }
        });
        return view;
    }

    /**
     * 初始化拍照保存用的临时文件
     *
     * @param savedInstanceState
     */
    private void initData(Bundle savedInstanceState) {
        // Reuses the file from the "tempFile" key of the saved state when that key is present, so
        // a photo still pending from the camera keeps its path.
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            // Otherwise it names a new file under UserInfo/image/ on external storage after the
            // current time in milliseconds, giving each creation of the fragment a fresh name.
            tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().
                    getPath() + "/UserInfo/image/"), System.currentTimeMillis() + ".jpg");
        }
    }

    /**
     * 目录不存在时创建目录，返回目录路径
     *
     * @param dirPath
     * @return
     */
    private static String checkDirPath(String dirPath) {
        // A null or empty path returns an empty string and touches nothing on disk.
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // mkdirs creates every missing parent. Its boolean result is not checked, so the path
            // is returned whether or not the directory now exists.
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * 显示选择拍照或相册的popuwindow
     *
     * @param parent
     */
    private void showPopupWindow(View parent) {
        // The popup and its listeners are built only once; later calls just show it again.
        if (popWindow == null) {
            /**
             * 初始化popuwindow
             */
            View view = layoutInflater.inflate(R.layout.pop_select_photo, null);
            // Full-screen, focusable window; its root layout acts as a backdrop whose tap
            // dismisses it (see initPop).
            popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            initPop(view); // 初始化popuwindow;
        }
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable to react to outside touches and the back key on
        // older platform versions; the drawable itself is empty.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Centered in the window that holds the tapped view, with no offset.
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 初始化popuwindow;
     *
     * @param view
     */
    public void initPop(View view) {
        // Each option below dismisses the popup before it acts, so the popup is closed before the
        // next screen opens.
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.albums);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        RelativeLayout pop_select_photo_layout = (RelativeLayout) view.findViewById(R.id.pop_select_photo_layout);
        // The root layout fills the screen, so a tap anywhere outside the option views reaches
        // this listener and closes the popup.
        pop_select_photo_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        /**
         * 打开相机
         */
        photograph.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                /**
                 * 拍照
                 */
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image into tempFile instead of
                // returning a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(intent, RESULT_CAPTURE);
            }
        });

        /**
         * 打开相册
         */
        albums.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                /**
                 * 相册选取
                 */
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Wrapping the pick intent in a chooser lets the user choose which gallery app
                // handles it.
                startActivityForResult(Intent.createChooser(intent, "请选择图片"), RESULT_PICK);
            }

        });

        /**
         * 关闭popuwindow;
         */
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
            }
        });

    }

    /**
     * 判断是是相册还是拍照后执行相关操作；
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch ignores results other than RESULT_OK, so cancelling the camera, gallery or
        // cropper leaves everything unchanged.
        switch (requestCode) {

            /**
             * 拍照
             */
            case RESULT_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The result intent is not used here; the photo is already in tempFile because
                    // of EXTRA_OUTPUT.
                    starCropPhoto(Uri.fromFile(tempFile));
                }
                break;

            /**
             * 相册
             */
            case RESULT_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked image's Uri is passed straight to the cropper; a null Uri is
                    // dropped by starCropPhoto.
                    final Uri uri = data.getData();
                    starCropPhoto(uri);
                }
                break;

            /**
             * 截图
             */
            case CROP_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The cropper's result must carry the cropped image's Uri; setPicToView treats
                    // that Uri's path as a local file.
                    if (data != null) {
                        setPicToView(data);
                    }
                }
                break;
        }
    }


    /**
     * Shows the stored address in the prompt. On confirm, a worker thread either reports empty
     * input or posts the new address with the user's phone, and sends the result to handler1
     * tagged with the flag "address".
     */
    public void showAlertDialogAddress() {
        String current_address = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("address", "");
        CustomSetAddressDialog.Builder builder = new CustomSetAddressDialog.Builder(getActivity());
        builder.setMessage("当前地址为:" + current_address);
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The request runs off the main thread, because Android throws
                        // NetworkOnMainThreadException for network calls made on the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                JSONObject json = new JSONObject();
                                try {
                                    // Writes the shared address field; handler1 later saves this
                                    // converted value, not the text shown in the dialog.
                                    address = builder.getText().toString();
                                    address = ToUtf8.toUtf8(address);
                                    // For empty input the message carries a flag but no "value"
                                    // key, so handler1 sees a null value and shows the "address
                                    // cannot be empty" toast.
                                    if (address == null || address.isEmpty() || address == "") {
                                        Message msg = new Message();
                                        Bundle bd = new Bundle();
                                        bd.putString("flag", "address");
                                        bd.putString("code", "400");
                                        msg.setData(bd);
                                        handler1.sendMessage(msg);
                                    } else {
                                        // The stored phone identifies the user to the server; it
                                        // is an empty string if none was saved.
                                        String phone = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("phone", "");
                                        json.put("address", address);
                                        json.put("phone", phone);
                                        // Posts the JSON to the base URL from R.string.url plus
                                        // "user/xaddress.php" and passes the raw reply string on
                                        // unparsed.
                                        String json_data = HttpUtil
                                                .doPost(getString(R.string.url)
                                                        + "user/xaddress.php", json);
                                        Message msg = new Message();
                                        Bundle bd = new Bundle();
                                        // Parsing is left to handler1 on the main thread, so it
                                        // can update views and preferences directly.
                                        bd.putString("value", json_data);
                                        bd.putString("flag", "address");
                                        msg.setData(bd);
                                        handler1.sendMessage(msg);
                                    }
                                } catch (JSONException e1) {
                                }
                            }
                        }.start();
                    }
                });
        // Stored in the shared dialog field so handler1 can dismiss it after a successful save;
        // opening the nickname dialog replaces it.
        dialog = builder.create();

        // Gravity and animations are set before show so they apply to the first display.
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // 设置窗口出现和消失的动画
        window.setWindowAnimations(R.style.dialog_animation);
        dialog.show();
    }

    /**
     * 更改昵称
     */
    public void showAlertDialog() {
        // Same flow as showAlertDialogAddress, but for the nickname: it posts to "user/xuname.php"
        // and tags its messages with the flag "user_name".
        String my_name = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_name", "");
        CustomSetDialog.Builder builder = new CustomSetDialog.Builder(getActivity());
        builder.setMessage("当前昵称为:" + my_name);
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread() {
                            @Override
                            public void run() {
                                JSONObject json = new JSONObject();
                                try {
                                    user_name = builder.getText().toString();
                                    user_name = ToUtf8.toUtf8(user_name);
                                    // Empty input sends "user_name" with no value, which handler1
                                    // turns into the "nickname cannot be empty" toast.
                                    if (user_name == null || user_name.isEmpty() || user_name == "") {
                                        Message msg = new Message();
                                        Bundle bd = new Bundle();
                                        bd.putString("code", "400");
                                        bd.putString("flag", "user_name");
                                        msg.setData(bd);
                                        handler1.sendMessage(msg);
                                    } else {

                                        // Phone is read on this worker thread, after the dialog is
                                        // confirmed, not when the dialog opens.
                                        String phone = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("phone", "");
                                        json.put("user_name", user_name);
                                        json.put("phone", phone);
                                        String json_data = HttpUtil
                                                .doPost(getString(R.string.url)
                                                        + "user/xuname.php", json);
                                        Message msg = new Message();
                                        Bundle bd = new Bundle();
                                        bd.putString("value", json_data);
                                        bd.putString("flag", "user_name");
                                        msg.setData(bd);
                                        handler1.sendMessage(msg);
                                    }
                                } catch (JSONException e1) {
                                }
                            }
                        }.start();
                    }
                });
        // Overwrites the shared dialog field, so handler1 dismisses whichever edit dialog was
        // opened last.
        dialog = builder.create();
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // 设置窗口出现和消失的动画
        window.setWindowAnimations(R.style.dialog_animation);
        dialog.show();
    }

    /**
     * Shared by both edit dialogs. handler1 calls dismiss on it only after a successful save, so
     * the dialog is not dismissed here after a failure.
     */
    Dialog dialog;

    /**
     * 截图
     */
    public void starCropPhoto(Uri uri) {
        // A null Uri, for example a gallery result with no data, starts no crop.
        if (uri != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ClipHeaderActivity.class);
            intent.setData(uri);
            // Crop side length passed to ClipHeaderActivity as the extra "side_length".
            intent.putExtra("side_length", 200); //设置边长
            startActivityForResult(intent, CROP_PHOTO);
        }
    }

    /**
     * 保存裁剪的头像图片
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // The crop result's Uri path is used as a file path, so it is expected to point to a local
        // file.
        final Uri uri = picdata.getData();
        if (uri != null) {
            String path = uri.getPath();
            Log.e("path***********************************************", path);
            // Kept in a field so the upload thread can read it; the logs above print its path and
            // size in bytes.
            file = new File(path);

            Log.e("length******************************************", file.length() + "");
            // 图片上传
            new Thread() {
                @Override
                public void run() {
                    // The upload reply is expected to be JSON with a "data" object holding an
                    // "icon" string.
                    String json_icon = HttpUtil.uploadFile(file, getString(R.string.url) + "iconupload/imageupload.php");
                    Log.e("上传图片", json_icon);
                    try {
                        JSONObject jsonObject = new JSONObject(json_icon);
                        Log.e("json", jsonObject.toString());
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Stored in the field that handler2 later writes to the preferences after
                        // the second request succeeds.
                        icon = data.getString("icon");
                        // Read before starting the inner thread, which captures it for the second
                        // request.
                        String phone = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("phone", "");
                        new Thread() {
                            @Override
                            public void run() {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("icon", icon);
                                    json.put("phone", phone);
                                    String json_icon = HttpUtil
                                            .doPost(getString(R.string.url)
                                                    + "iconupload/upload_icon_write.php", json);
                                    Message msg = new Message();
                                    Bundle bd = new Bundle();
                                    bd.putString("value", json_icon);
                                    msg.setData(bd);
                                    // Unlike handler1's messages, this one has no flag, because
                                    // handler2 handles only avatar replies.
                                    handler2.sendMessage(msg);

                                } catch (JSONException e1) {
                                }
                            }
                        }.start();
                    } catch (JSONException e3) {
                        // If the upload reply is not JSON or has no data.icon, only a stack trace
                        // is printed; no message is sent and no toast appears.
                        e3.printStackTrace();
                    }

                }
            }.start();
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the fragment. Its handleMessage runs on that thread, where it can touch views.
     */
    Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can arrive after the fragment has left its activity; such messages are
            // dropped.
            if (getActivity() == null) {
                return;
            }
            Bundle bd = msg.getData();
            String val = bd.getString("value");
            String flag = bd.getString("flag");
            try {
                // A non-null value means a server reply came back; the flag then picks which field
                // the reply belongs to.
                if (val != null && flag != null) {
                    if (flag.equals("user_name")) {
                        JSONObject json = new JSONObject(val);
                        try {
                            // Only a code equal to the string "400" counts as failure; any other
                            // code is treated as success. A reply without "code" throws
                            // JSONException, which leads to the failure toast.
                            if (json.get("code").equals("400")) {
                                ToastUtil
                                        .TextToast(getActivity(), "网络请求失败",
                                                Toast.LENGTH_LONG);
                            } else {
                                SharedPreferences sharedp = getActivity().getSharedPreferences("user",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedp.edit();
                                // Saves the converted user_name field and then shows the value
                                // read back from the preferences, so the view matches what was
                                // stored.
                                editor.putString("user_name", user_name);
                                editor.commit();
                                my_name.setText(sharedp.getString("user_name", ""));
                                ToastUtil
                                        .TextToast(getActivity(), "成功",
                                                Toast.LENGTH_LONG);
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            ToastUtil.TextToast(getActivity(), "网络请求失败", Toast.LENGTH_LONG);
                        }
                    } else {
                        JSONObject json = new JSONObject(val);
                        try {
                            if (json.get("code").equals("400")) {
                                ToastUtil
                                        .TextToast(getActivity(), "网络请求失败",
                                                Toast.LENGTH_LONG);
                            } else {
                                SharedPreferences sharedp = getActivity().getSharedPreferences("user",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedp.edit();
                                // Saves the shared address field, which the worker thread set
                                // before posting.
                                editor.putString("address", address);
                                editor.commit();
                                my_address.setText(sharedp.getString("address", ""));
                                ToastUtil
                                        .TextToast(getActivity(), "成功",
                                                Toast.LENGTH_LONG);
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            ToastUtil.TextToast(getActivity(), "网络请求失败", Toast.LENGTH_LONG);
                        }
                    }
                } else if (flag.equals("address")) {
                    ToastUtil.TextToast(getActivity(), "用户地址不能为空",
                            Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.TextToast(getActivity(), "用户昵称不能为空",
                            Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
            }
        }

    };


    /**
     * Handles the reply from the icon-write request. Unlike handler1, success here requires the
     * code to equal the string "200".
     */
    Handler handler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            Bundle bd = msg.getData();
            String val = "";

            try {
                val = bd.getString("value");
                // A missing value shows nothing.
                if (val == null) {
                } else {
                    JSONObject json = new JSONObject(val);
                    if (json.get("code").equals("200")) {
                        SharedPreferences sharedp = getActivity().getSharedPreferences("user",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedp.edit();
                        // Saves the icon field set by the upload thread, then loads the image into
                        // the round avatar from the saved string.
                        editor.putString("icon", icon);
                        editor.commit();
                        // The launcher icon stands in while loading, for an empty URI and after a
                        // failure. The image is cached in memory and on disk, and EXIF orientation
                        // is applied.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.mipmap.ic_launcher) //设置图片在加载时显示的图片
                                .showImageForEmptyUri(R.mipmap.ic_launcher)//设置图片Uri为空或是错误的时候显示的图片
                                .showImageOnFail(R.mipmap.ic_launcher)  //设置图片加载或解码过程中发生错误显示的图片
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .build();
                        ImageLoader.getInstance().displayImage(sharedp.
                                        getString("icon", "")
                                ,
                                userimg,
                                options);

                        ToastUtil
                                .TextToast(getActivity(), "图片修改成功",
                                        Toast.LENGTH_LONG);
                    } else {
                        ToastUtil
                                .TextToast(getActivity(), "网络请求失败，没有数据",
                                        Toast.LENGTH_LONG);
                    }
                }
            } catch (JSONException e) {
                ToastUtil.TextToast(getActivity(), "网络请求失败", Toast.LENGTH_LONG);
            }


        }
    };


    @Override
    public void onResume() {
        super.onResume();
        if (homeActivity.islogin()) {
            setpassword.setVisibility(View.VISIBLE);
            userimg1.setVisibility(View.GONE);
            set_myname.setEnabled(true);
            set_address.setEnabled(true);
            userimg.setVisibility(View.VISIBLE);
            please_gologin.setVisibility(View.GONE);
            SharedPreferences sharedp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            String phone = sharedp.getString("phone", "");
            // Masks the middle of the phone number: "12345678901" keeps characters 0 to 2 and from
            // index 7 on, giving "123****8901". The stored phone must have at least 7 characters
            // or substring throws.
            String newphone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
            my_phone.setText(newphone);
            my_name.setText(sharedp.getString("user_name", ""));
            my_address.setText(sharedp.getString("address", ""));
            // The wallet balance is shown exactly as stored, with no formatting.
            my_money.setText(sharedp.getString("wallet", ""));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_launcher) //设置图片在加载时显示的图片
                    .showImageForEmptyUri(R.mipmap.ic_launcher)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.ic_launcher)  //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            // Uses the same display options as handler2, so an empty icon shows the launcher
            // image.
            ImageLoader.getInstance().displayImage(sharedp.
                            getString("icon", "")
                    ,
                    userimg,
                    options);
        } else {
            // Logged out: clears every profile field, disables the edit rows and swaps the round
            // avatar for the placeholder that opens login.
            setpassword.setVisibility(View.GONE);
            my_phone.setText("");
            my_name.setText("");
            my_address.setText("");
            set_myname.setEnabled(false);
            set_address.setEnabled(false);
            my_money.setText("");
            userimg.setVisibility(View.GONE);
            userimg1.setVisibility(View.VISIBLE);
            please_gologin.setVisibility(View.VISIBLE);
        }
    }
}
