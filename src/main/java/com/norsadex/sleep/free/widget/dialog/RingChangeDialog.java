/*
 * Lets the user pick an alarm ring from either a fixed list of seven bundled raw tracks or the
 * device's audio library, shown as two tabs in one dialog. The chained setters must run before
 * addContentView, because it reads permissionExit to decide whether to query the library and
 * passes both saved positions to the two adapters. Picking a track in one list clears the other
 * list's selection and starts a preview through the host activity's mediaPlayerService.
 * positionApp == -1 marks the local list as the active one. Confirming reports the track through
 * RingChange; confirming, cancelling and the back key all stop the preview.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.activity.AlarmClockCreatActivity;
import com.norsadex.sleep.free.activity.MainActivity;
import com.norsadex.sleep.free.adapter.AlarmClockMusicSelectAdapter;
import com.norsadex.sleep.free.model.MusicModel;
import com.norsadex.sleep.free.tools.DensityUtil;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;

import java.util.ArrayList;
import java.util.List;

public class RingChangeDialog extends CustomDialog {
    RecyclerView recyclerApp;
    RecyclerView recyclerLocal;
    List<MusicModel> musicApp;//运用内数据
    List<MusicModel> musicLocal;//本地数据
    TextView tvApp;
    View viewApp;
    TextView tvLocal;
    View viewLocal;
    /**
     * Index into musicApp; the default 0 preselects the first bundled track, and -1 means the
     * local list holds the choice.
     */
    int positionApp = 0;//APP内
    /**
     * Index into musicLocal; -1 means no local track is chosen.
     */
    int positionLocal = -1;//本地
    RingChange ringChange;
    TextView tvNull;
    TranslateAnimation animationAppToLocal;//App移出
    TranslateAnimation animationLocalToApp;//Local移出
    float xApp;
    float yApp;
    float xLocal;
    float yLocal;
    /**
     * When false, musicLocal is never loaded and stays null, and the local tab shows only the
     * empty message.
     */
    boolean permissionExit;//权限是否申请
    /**
     * Read only in the tab click handler, to pick analytics event names when the host is
     * AlarmClockCreatActivity.
     */
    boolean isCreat;//是否是创建或者编辑 true 创建 false 编辑

    public RingChangeDialog(@NonNull Context context) {
        super(context);
    }

    public RingChangeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RingChangeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RingChangeDialog setCreat(boolean creat) {
        isCreat = creat;
        return this;
    }

    public RingChangeDialog setRingChange(RingChange ringChange) {
        this.ringChange = ringChange;
        return this;
    }

    /**
     * Pass -1 for the list not in use, e.g. (-1, 3) for the fourth local track. positionApp must
     * be -1 or 0..6, since dialogClick indexes the seven-entry bundled list with it.
     */
    public RingChangeDialog setPosition(int positionApp, int positionLocal) {
        this.positionApp = positionApp;
        this.positionLocal = positionLocal;
        return this;
    }

    public RingChangeDialog setPermissionExit(boolean permissionExit) {
        this.permissionExit = permissionExit;
        return this;
    }

    /**
     * b is true on confirm; otherwise nothing is reported and the dialog only stops the preview
     * and closes.
     */
    @Override
    public void dialogClick(boolean b) {
        // The callback gets the track from whichever list is active. With positionApp == -1 it
        // reads musicLocal; a saved local track that list does not hold (no permission, or a
        // smaller library) sends no change, so the ring stays as it was.
        if (b && ringChange != null){
            if (positionApp == -1){
                if (musicLocal != null && positionLocal < musicLocal.size()){
                    ringChange.onRingChange(positionApp,positionLocal,musicLocal.get(positionLocal));
                }
            }else {
                // Switching tabs never changes the positions, so this returns whichever list last
                // had a selection, not the tab on screen.
                ringChange.onRingChange(positionApp,positionLocal,musicApp.get(positionApp));
            }
        }
        // The preview is stopped on both confirm and cancel. Any host that is not
        // AlarmClockCreatActivity is cast to MainActivity, so the dialog must be shown from one of
        // those two.
        if (context instanceof AlarmClockCreatActivity){
            if (((AlarmClockCreatActivity) context).mediaPlayerService != null){
                ((AlarmClockCreatActivity) context).mediaPlayerService.stopMediaPlay();
            }
        }else {
            if (((MainActivity) context).mediaPlayerService != null){
                ((MainActivity) context).mediaPlayerService.stopMediaPlay();
            }
        }
        dismiss();
    }

    /**
     * The bundled list is always built. The device query runs only with permission; without it
     * musicLocal stays null and the local adapter is created with null.
     */
    private void initState(){
        musicApp = getMusic();
        if (permissionExit){
            musicLocal = getMusic(context);
        }
    }

    @Override
    public void addContentView() {
        // Must come first: both adapters below are built from the lists this fills.
        initState();
        Typeface typeface = new FontPlay(context, context.getString(R.string.font_bold)).getTypeface();
        LinearLayout lineContent = getLineContent();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_ring, null);
        // Fixes the content height at 450dp, converted to pixels for the current screen density.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 450)));
        tvApp = view.findViewById(R.id.tv_app);
        tvApp.setTypeface(typeface);
        tvLocal = view.findViewById(R.id.tv_local);
        tvLocal.setTypeface(typeface);
        viewApp = view.findViewById(R.id.view_app);
        viewApp.setBackgroundDrawable(context.getResources().getDrawable(backgroundColor2));
        viewLocal = view.findViewById(R.id.view_local);
        viewLocal.setBackgroundDrawable(context.getResources().getDrawable(backgroundColor2));
        // The app tab is the one shown first, so only its underline starts visible.
        viewLocal.setVisibility(View.INVISIBLE);
        //        App内
        recyclerApp = view.findViewById(R.id.recycler_app);
        LinearLayoutManager layoutManagerApp = new LinearLayoutManager(context);
        recyclerApp.setLayoutManager(layoutManagerApp);
        // The adapter gets the saved index so the current ring appears checked when the dialog
        // opens.
        AlarmClockMusicSelectAdapter musicSelectAppAdapter = new AlarmClockMusicSelectAdapter(context, musicApp, positionApp);
        recyclerApp.setAdapter(musicSelectAppAdapter);

        //        本地
        recyclerLocal = view.findViewById(R.id.recycler_local);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerLocal.setLayoutManager(layoutManager);
        AlarmClockMusicSelectAdapter musicSelectLocalAdapter = new AlarmClockMusicSelectAdapter(context, musicLocal, positionLocal);
        recyclerLocal.setAdapter(musicSelectLocalAdapter);
        // A local pick clears the app list's check and sets positionApp to -1, so dialogClick will
        // read musicLocal. It then previews the track using the file path stored as its url.
        musicSelectLocalAdapter.setMusicSelectChange(new AlarmClockMusicSelectAdapter.MusicSelectChange() {
            @Override
            public void onMusicSelectChange(int position) {
                musicSelectAppAdapter.setPosition(-1);
                positionApp = -1;
                positionLocal = position;
                if (context instanceof AlarmClockCreatActivity){
                    if (((AlarmClockCreatActivity) context).mediaPlayerService != null){
                        ((AlarmClockCreatActivity) context).mediaPlayerService.
                                creatMediaPlay("try_creat",musicLocal.get(position).getUrl());
                    }
                }else {
                    if (((MainActivity) context).mediaPlayerService != null){
                        ((MainActivity) context).mediaPlayerService.
                                creatMediaPlay("try_creat",musicLocal.get(position).getUrl());
                    }
                }
            }
        });
        // Mirror of the local handler: an app pick clears the local check and sets positionLocal
        // to -1.
        musicSelectAppAdapter.setMusicSelectChange(new AlarmClockMusicSelectAdapter.MusicSelectChange() {
            @Override
            public void onMusicSelectChange(int position) {
                musicSelectLocalAdapter.setPosition(-1);
                positionApp = position;
                positionLocal = -1;
                // The url is the android.resource URI built in getMusic(), so the preview plays
                // from the app's raw resources.
                String url = musicApp.get(position).getUrl();
                if (context instanceof AlarmClockCreatActivity){
                    if (((AlarmClockCreatActivity) context).mediaPlayerService != null){
                        ((AlarmClockCreatActivity) context).mediaPlayerService.
                                creatMediaPlay("try_creat",url);
                    }
                }else {
                    if (((MainActivity) context).mediaPlayerService != null){
                        ((MainActivity) context).mediaPlayerService.
                                creatMediaPlay("try_creat",url);
                    }
                }
            }
        });
        tvNull = view.findViewById(R.id.tv_null);
        // Both tab labels share one listener, which branches on the view id.
        tvApp.setOnClickListener(onClickListener);
        tvLocal.setOnClickListener(onClickListener);
        lineContent.addView(view);
    }

    /**
     * Switches the visible tab, underline and list, and logs an analytics event for the tab. It
     * never changes positionApp or positionLocal.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            xApp = viewApp.getX();
            yApp = viewApp.getY();
            xLocal = viewLocal.getX();
            yLocal = viewLocal.getY();
            switch (v.getId()) {
                case R.id.tv_app:
                    // The event name depends on the host: creating a clock, editing a clock, or
                    // any other host (MainActivity).
                    if (context instanceof AlarmClockCreatActivity){
                        if (isCreat){
                            new FirebaseManager(context,context.getString(R.string.clock_tone));
                            new FaceBookManager(context,context.getString(R.string.clock_tone));
                        }else {
                            new FirebaseManager(context,context.getString(R.string.edit_tone));
                            new FaceBookManager(context,context.getString(R.string.edit_tone));
                        }
                    }else {
                        new FirebaseManager(context,context.getString(R.string.tone));
                        new FaceBookManager(context,context.getString(R.string.tone));
                    }
                    // tvNull is hidden as well, because it may still be showing from an earlier
                    // visit to the local tab.
                    recyclerLocal.setVisibility(View.GONE);
                    tvNull.setVisibility(View.GONE);
                    viewLocal.setVisibility(View.INVISIBLE);
                    recyclerApp.setVisibility(View.VISIBLE);
                    viewApp.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_local:
                    if (context instanceof AlarmClockCreatActivity){
                        if (isCreat){
                            new FirebaseManager(context,context.getString(R.string.clock_music));
                            new FaceBookManager(context,context.getString(R.string.clock_music));
                        }else {
                            new FirebaseManager(context,context.getString(R.string.edit_music));
                            new FaceBookManager(context,context.getString(R.string.edit_music));
                        }
                    }else {
                        new FirebaseManager(context,context.getString(R.string.music));
                        new FaceBookManager(context,context.getString(R.string.music));
                    }
                    recyclerApp.setVisibility(View.GONE);
                    viewApp.setVisibility(View.INVISIBLE);
                    viewLocal.setVisibility(View.VISIBLE);
                    // The empty message replaces the list when permission is off, the list was
                    // never loaded, or the query found no audio. For example, with permission
                    // granted but no audio files on the device, size() is 0 and tvNull is shown.
                    if (musicLocal == null || musicLocal.size() <= 0 || !permissionExit){
                        recyclerLocal.setVisibility(View.GONE);
                        tvNull.setVisibility(View.VISIBLE);
                    }else {
                        recyclerLocal.setVisibility(View.VISIBLE);
                        tvNull.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the back key is handled, and only to stop the preview. The event still goes to super,
     * so default back handling continues.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (context instanceof AlarmClockCreatActivity){
                    if (((AlarmClockCreatActivity) context).mediaPlayerService != null){
                        ((AlarmClockCreatActivity) context).mediaPlayerService.stopMediaPlay();
                    }
                }else {
                    if (((MainActivity) context).mediaPlayerService != null){
                        ((MainActivity) context).mediaPlayerService.stopMediaPlay();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the seven bundled tracks in a fixed order. positionApp is an index into this order,
     * so reordering or inserting entries changes which ring a saved index points to.
     */
    private List<MusicModel> getMusic() {
        List<MusicModel> list = new ArrayList<>();
        // Each url is this resource-URI prefix for the app's package, followed by the track's
        // numeric raw resource id.
        String pinjie = "android.resource://com.norsadex.sleep.free"+"/"+"";
        MusicModel avignonMusicModel = new MusicModel();
        avignonMusicModel.setTitle("Avignon");
        avignonMusicModel.setUrl(pinjie + R.raw.avignon);
        list.add(avignonMusicModel);

        MusicModel casaMusicModel = new MusicModel();
        casaMusicModel.setTitle("Casa Bossa Nova");
        casaMusicModel.setUrl(pinjie + R.raw.casa_bossa_nova);
        list.add(casaMusicModel);

        MusicModel cuteMusicModel = new MusicModel();
        cuteMusicModel.setTitle("Cute");
        cuteMusicModel.setUrl(pinjie + R.raw.cute);
        list.add(cuteMusicModel);

        MusicModel fretlessMusicModel = new MusicModel();
        fretlessMusicModel.setTitle("Fretless");
        fretlessMusicModel.setUrl(pinjie + R.raw.fretless);
        list.add(fretlessMusicModel);

        MusicModel leftMusicModel = new MusicModel();
        leftMusicModel.setTitle("Left Bank");
        leftMusicModel.setUrl(pinjie + R.raw.left_bank);
        list.add(leftMusicModel);

        MusicModel memoriesMusicModel = new MusicModel();
        memoriesMusicModel.setTitle("Memories");
        memoriesMusicModel.setUrl(pinjie + R.raw.memories);
        list.add(memoriesMusicModel);

        MusicModel onMusicModel = new MusicModel();
        onMusicModel.setTitle("On My Way");
        onMusicModel.setUrl(pinjie + R.raw.on_my_way);
        list.add(onMusicModel);
        return list;
    }

    /**
     * 获取music
     */
    private List<MusicModel> getMusic(Context context) {
        List<MusicModel> list = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Audio.AudioColumns.TITLE_KEY);
        // With no rows, moveToFirst() returns false and an empty list is returned, which the local
        // tab treats as empty.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String album = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                // The DATA column holds the file path, which becomes the url used for previews.
                String url = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                int duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                int size = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                MusicModel musicModel = new MusicModel();
                musicModel.setId(id);
                musicModel.setTitle(title);
                musicModel.setAlbum(album);
                musicModel.setArtist(artist);
                musicModel.setUrl(url);
                musicModel.setDuration(duration);
                musicModel.setSize(size);
                list.add(musicModel);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * After a pick in the dialog, the index of the list that was not used is -1.
     */
    public interface RingChange {
        void onRingChange(int positionApp, int positionLocal, MusicModel music);
    }
}
