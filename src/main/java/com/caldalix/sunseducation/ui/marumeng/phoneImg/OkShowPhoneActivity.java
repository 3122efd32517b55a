/*
 * Shows the images passed in from the picker as a draggable three-column grid, copies them into
 * ImageViews inside image_ll, and uploads image_ll drawn into one bitmap. The intent extra "from"
 * picks one of three flows ("zuoye_zhuguan", "tiwen", "one_to_one"). Each flow reads its own
 * extras in init and calls its own MrmService endpoint with the encoded bitmap held in up_bitmap.
 * Dragging reorders mSelectImages and the children of image_ll together, so the uploaded picture
 * follows the grid order. On a successful response the static flags and messages are set and the
 * activity finishes.
 */
package com.caldalix.sunseducation.ui.marumeng.phoneImg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.bean.BaseBean;
import com.caldalix.sunseducation.http.MrmService;
import com.caldalix.sunseducation.http.RetrofitApiKt;
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.adapter.SelectedImageAdapter;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.model.Image;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.utils.BitmapUtil;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.utils.TDevice;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.widget.recyclerview.SpaceGridItemDecoration;
import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OkShowPhoneActivity extends AppCompatActivity {
    /**
     * Set to true only after a successful "tiwen" or "one_to_one" upload, together with upimg_Msg;
     * upzuoyeSuccess and upzuoye_Msg are the homework equivalents, and nothing in this class sets
     * any of them back to false.
     */
    public static boolean upImage = false;
    public static boolean upzuoyeSuccess = false;
    public static String upimg_Msg = "";
    public static String upzuoye_Msg = "";

    RecyclerView mSelectedImageRv;
    TextView rv_selected_image_btn, rv_selected_image_up;
    LinearLayout image_ll;
    RelativeLayout loading_layout;
    private Context context;
    private SelectedImageAdapter mAdapter;
    private MyDialog mydialog;
    /**
     * Shared by the adapter, the drag callback and muClick; its order is the grid order and, index
     * for index, the child order of image_ll.
     */
    private ArrayList<Image> mSelectImages;
    private ArrayList<Bitmap> mSelectBitmap = new ArrayList<>();
    /**
     * This default is replaced in init, and a missing "from" extra becomes "", which matches none
     * of the upload branches in muClick.
     */
    private String from = "zuoye_zhuguan";
    private String tid = "";
    private String cid = "";
    private String gradeId = ""; //作业  一对一
    private String planId = "";  //作业
    private String local_teacherId = "";  //提问
    private String shiftId = ""; //提问
    private String subjectId = ""; //提问 一对一
    private String subjectname = ""; //提问
    private String userId = "";
    private String username = ""; //一对一
    private String teacherId = ""; //一对一
    /**
     * The one-to-one submit time; when empty, OneUp uses the current time instead.
     */
    private String local_time = "";

    /**
     * The list is created here so that initValue can fill this same instance and the adapter and
     * drag callback can share it.
     */
    public OkShowPhoneActivity() {
        mSelectImages = new ArrayList<>();
    }

    /**
     * 拖拽调整已选图片的顺序
     */
    private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // A grid allows dragging in all four directions, other layouts only up and down; the
            // swipe flags are 0, so onSwiped is never reached.
            int dragFlags;
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Swapping neighbours one step at a time shifts the items in between, the same as
            // removing and reinserting. For example, from 0 to 2: [A,B,C] becomes [B,A,C] and then
            // [B,C,A].
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mSelectImages, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mSelectImages, i, i - 1);
                }
            }
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            // The uploaded column follows the same order.
            View moved = image_ll.getChildAt(fromPosition);
            image_ll.removeViewAt(fromPosition);
            image_ll.addView(moved, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ok_show_phone);
        context = this;
        // Binding has to happen before init, because init uses mSelectedImageRv and
        // rv_selected_image_btn; image_ll is not bound by ButterKnife, so it is looked up by hand.
        ButterKnife.bind(this);
        image_ll = (LinearLayout) this.findViewById(R.id.image_ll);
        init();
    }

    protected void init() {
        this.context = this;
        if (loading_layout != null) {
            loading_layout.setVisibility(View.GONE);
        }
        mSelectedImageRv.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        // The grid has 3 columns with 1dp of spacing, converted to pixels for the current screen.
        mSelectedImageRv.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 1)));
        // Every extra is read with a null check and falls back to "", so later equals calls and
        // request parameters never see null.
        from = getIntent().getStringExtra("from")==null?"":getIntent().getStringExtra("from");
        // gradeId is read by both "one_to_one" and "zuoye_zhuguan", and subjectId by both
        // "one_to_one" and "tiwen".
        if (from.equals("one_to_one")){
            teacherId = getIntent().getStringExtra("teacherId")==null?"":getIntent().getStringExtra("teacherId");
            gradeId = getIntent().getStringExtra("gradeId")==null?"":getIntent().getStringExtra("gradeId");
            subjectId = getIntent().getStringExtra("subjectId")==null?"":getIntent().getStringExtra("subjectId");
            username = getIntent().getStringExtra("username")==null?"":getIntent().getStringExtra("username");
            local_time = getIntent().getStringExtra("local_time")==null?"":getIntent().getStringExtra("local_time");
        }
        if (from.equals("zuoye_zhuguan")) {
            tid = getIntent().getStringExtra("tid")==null?"":getIntent().getStringExtra("tid");
            cid = getIntent().getStringExtra("cid")==null?"":getIntent().getStringExtra("cid");
            gradeId =getIntent().getStringExtra("gradeId")==null?"":getIntent().getStringExtra("gradeId");
            planId = getIntent().getStringExtra("planId")==null?"":getIntent().getStringExtra("planId");
        } else if (from.equals("tiwen")) {
            local_teacherId = getIntent().getStringExtra("local_teacherId")==null?"":getIntent().getStringExtra("local_teacherId");
            shiftId = getIntent().getStringExtra("shiftId")==null?"":getIntent().getStringExtra("shiftId");
            subjectId = getIntent().getStringExtra("subjectId")==null?"":getIntent().getStringExtra("subjectId");
            subjectname = getIntent().getStringExtra("subjectname")==null?"":getIntent().getStringExtra("subjectname");
        }
        userId = RetrofitApiKt.getUserId();
        initValue();
    }

    private void initValue() {
        ArrayList<Image> images = getIntent().getParcelableArrayListExtra("selected_images");
        // At 9 or more images the button that returns to the picker is hidden, so this screen
        // offers no way to add more.
        if (images.size() >= 9) {
            rv_selected_image_btn.setVisibility(View.GONE);
        } else {
            rv_selected_image_btn.setVisibility(View.VISIBLE);
        }
        // Clearing and refilling keeps the same list instance that the drag callback already
        // holds.
        mSelectImages.clear();
        mSelectImages.addAll(images);
        mAdapter = new SelectedImageAdapter(this, mSelectImages, R.layout.selected_image_item);
        mSelectedImageRv.setAdapter(mAdapter);
        mItemTouchHelper.attachToRecyclerView(mSelectedImageRv);

        // One ImageView is added per image, in list order. Glide fills each view later, so until
        // it has loaded a view may still have no size.
        for (Image image : mSelectImages) {
            ImageView imageView = new ImageView(context);
            Glide.with(context)
                    .load(image.getPath())
                    .into(imageView);
            image_ll.addView(imageView);
        }

    }

    /**
     * ButterKnife's binding routes clicks on both buttons here.
     */
    public void muClick(View view) {
        switch (view.getId()) {
            case R.id.rv_selected_image_btn:
                // Returns to the picker with every extra this screen was given and the current
                // selection in its dragged order, and closes this screen.
                Intent intent = new Intent(context, SelectImageActivity.class);
                // Copying all the original extras first keeps any the picker needs; the puts below
                // then overwrite them with this screen's current values, and selected_images with
                // the reordered list.
                intent.putExtras(getIntent());
                intent.putExtra("from", from);
                intent.putExtra("tid", tid);
                intent.putExtra("cid", cid);
                intent.putExtra("gradeId", gradeId);
                intent.putExtra("planId", planId);
                intent.putExtra("subjectId", subjectId);
                intent.putExtra("username", username);
                intent.putParcelableArrayListExtra("selected_images", mSelectImages);
                startActivity(intent);
                finish();
                break;
            case R.id.rv_selected_image_up:

                // The loading overlay is shown before encoding, because encoding and the request
                // can take a while.
                if (loading_layout != null) {
                    loading_layout.setVisibility(View.VISIBLE);
                }
                image_ll.measure(0, 0);
                // The composite is encoded to a string through BitmapUtil; an empty result (no
                // image loaded yet) stops the upload.
                up_bitmap =  BitmapUtil.bitmaptoString(loadBitmapFromView());
                if (up_bitmap.equals("")) {
                    loading_layout.setVisibility(View.GONE);
                    return;
                }
                // "zuoye_zhuguan" and "one_to_one" upload at once, while "tiwen" first asks the
                // user to confirm spending 100 points.
                if (from.equals("zuoye_zhuguan")) {
                    UpZuoye();
                } else if (from.equals("tiwen")) {
                    mydialog = new MyDialog(context, dailogceping);
                    mydialog.Create("", "确定消耗100积分(" + subjectname + ")进行提问吗？", "取消", "确定");
                } else if (from.equals("one_to_one")){
                        OneUp();
                }

                break;
        }
    }



    /**
     * The encoded composite, written in muClick before any upload method runs and read by all
     * three of them.
     */
    private String up_bitmap = "";

    /**
     * 提问确认弹出框监听
     */
    private View.OnClickListener dailogceping = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancel hides the overlay that muClick showed; confirm keeps it visible while UpImg
            // runs.
            switch (v.getId()) {
                case R.id.tv_cancle:
                    mydialog.dissmis();
                    loading_layout.setVisibility(View.GONE);
                    break;
                case R.id.tv_confirm:
                    loading_layout.setVisibility(View.VISIBLE);
                    UpImg();
                    mydialog.dissmis();
                    break;
            }
        }


    };

    /**
     * 获取view的图片
     *
     * @return 生成的图片
     */
    private Bitmap loadBitmapFromView() {
        // measure(0, 0) is UNSPECIFIED in both directions, so the size is the content's natural
        // size, not the screen's. If either dimension is 0 (no image loaded yet), there is no
        // bitmap. ARGB_8888 takes 4 bytes per pixel: 3000 x 1000 needs 12 MB.
        image_ll.measure(0, 0);
        int w = image_ll.getMeasuredWidth();
        int h = image_ll.getMeasuredHeight();
        if (w == 0 || h == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // The black fill shows wherever the images do not cover the measured area.
        c.drawColor(Color.BLACK);
        // Measuring alone does not place the children, so the layout is run at the origin with the
        // measured size before drawing.
        image_ll.layout(0, 0, w, h);
        image_ll.draw(c);
        return bitmap;
    }


    private void UpImg() {
        Log.i("kkk","shiftId"+shiftId);
        // The question upload sends the user, the chosen teacher, the image, the shift and the
        // subject.
        MrmService.Companion.getInstance().UPImg(userId,local_teacherId,up_bitmap,shiftId,subjectId)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (loading_layout != null) {
                            loading_layout.setVisibility(View.GONE);
                        }
                        // Retrofit gives a null body for non-2xx responses, which is treated the
                        // same as a failure.
                        if (response.body() == null) {
                            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The JsonObject is turned back into text and parsed into BaseBean to read
                        // its success flag and message.
                        BaseBean baseBean = new Gson().fromJson(response.body().toString(), BaseBean.class);
                        if (baseBean.isSuccess()) {
                            // The result is passed on through static fields rather than a result
                            // intent, and the screen then closes.
                            upImage = true;
                            upimg_Msg = baseBean.getMsg();

                            finish();
                        } else {
                            Toast.makeText(context, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (loading_layout != null) {
                            loading_layout.setVisibility(View.GONE);
                        }
                        if (mSelectBitmap!=null){
                            mSelectBitmap.clear();
                        }
                        Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void OneUp(){
        // Without a local_time extra the current time is used, formatted as yyyyMMddHHmmss, so
        // 14:03:07 gives a string ending in "140307".
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
        String date = formatter.format(new Date());
        String up_time = local_time.equals("")?date:local_time;
        Log.i("kkk","一对一提交:"+up_time);
        MrmService.Companion.getInstance().OneUP(userId,teacherId,gradeId,username,up_bitmap,subjectId,up_time)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (loading_layout != null) {
                            loading_layout.setVisibility(View.GONE);
                        }
                        if (response.body() == null) {
                            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        BaseBean baseBean = new Gson().fromJson(response.body().toString(), BaseBean.class);
                        if (baseBean.isSuccess()) {
                            upImage = true;
                            upimg_Msg = baseBean.getMsg();

                            finish();
                        } else {
                            Toast.makeText(context, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (loading_layout != null) {
                            loading_layout.setVisibility(View.GONE);
                        }
                        if (mSelectBitmap!=null){
                            mSelectBitmap.clear();
                        }
                        Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void UpZuoye() {
        // An empty userId stops the upload before any request is made.
        if (userId.equals("")) {
            ToastAlone.showToast(context, "userId没有");
            return;
        }
        MrmService.Companion.getInstance().UPZuoye(userId,cid,tid,up_bitmap,planId,gradeId)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (loading_layout != null) {
                            loading_layout.setVisibility(View.GONE);
                        }
                        if (response.body() == null) {
                            ToastAlone.showToast(context, "上传失败");
                            return;
                        }
                        BaseBean baseBean = new Gson().fromJson(response.body().toString(), BaseBean.class);
                        if (baseBean.isSuccess()) {
                            upzuoyeSuccess = true;
                            upzuoye_Msg = baseBean.getMsg();

                            finish();
                        } else {
                            // Unlike the other two flows, the homework flow also clears
                            // mSelectBitmap when the server reports failure.
                            if (mSelectBitmap!=null){
                                mSelectBitmap.clear();
                            }
                            ToastAlone.showToast(context, baseBean.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (loading_layout != null) {
                            loading_layout.setVisibility(View.GONE);
                        }
                        if (mSelectBitmap!=null){
                            mSelectBitmap.clear();
                        }
                        ToastAlone.showToast(context, "上传失败");
                    }
                });
    }
}
