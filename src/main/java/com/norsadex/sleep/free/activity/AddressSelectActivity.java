/*
 * Searches for places by name and returns the one the user picks. A search tap sends the typed
 * text through HttpManager2.getCity and parses the XML reply with SAX. Each string the shared
 * SAXHandler reports is cut down to a comma-separated place name and stored as a city/country map
 * in list. When the handler signals finish, list fills the RecyclerView, or the error panel
 * explains why there are no results. Picking a row adds its first comma part to a slash-separated
 * search history of at most three entries in CustomSharedPreferences, then returns that name under
 * the "address" extra with result code 13.
 */
package com.norsadex.sleep.free.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.adapter.AddAddressAdapter;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.SAXHandler;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.tools.ToastManager;
import com.norsadex.sleep.free.tools.http.HttpManager2;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AddressSelectActivity extends BaseActivity implements View.OnClickListener {

    TextView tvTitle;
    /**
     * 搜索的控件
     */
    EditText etSearch ;
    ImageView imgSearch,imgBack;
    RecyclerView recyclerView ;
    RelativeLayout relaTop,relaSearch2;

    /**
     * 下拉刷新相关
     */
    SwipeRefreshLayout srl ;
    /**
     * 关于错误内容
     */
    LinearLayout lineError;
    TextView tvError,tvOne ,tvTwo;

    /**
     * 关于颜色
     */
    int backgroundColor , backgroundColor2;

    /**
     * Replaced with a new ArrayList at the start of each parse, so rows from an earlier search are
     * dropped; it stays null until the first response arrives, and row clicks read from it.
     */
    List<Map<String,String>> list ; //存储数据
    /**
     * One handler serves every search; each search gives it a new GetString callback before
     * parsing.
     */
    SAXHandler handler = new SAXHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        // initView must run before viewPutDate because viewPutDate sets backgrounds on these
        // views, using the resource ids that initState loads.
        initView();
        initState();
        viewPutDate(); //赋值
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_search:
                String address = etSearch.getText().toString();
                // An empty field shows a toast and sends no request; text of only spaces still
                // goes out as a search.
                if(address != null && !"".equals(address)){
                    // The instances are not kept; constructing them with the search label is all
                    // that happens here.
                    new FirebaseManager(this, getString(R.string.search));
                    new FaceBookManager(this, getString(R.string.search));
                    //请求网络
                    srl.setRefreshing(true);
                    // Hides any error panel left by a previous search while the spinner runs.
                    lineError.setVisibility(View.GONE); //移除该内容
                    HttpManager2 httpManager2 = new HttpManager2();
                    httpManager2.setGetData(new HttpManager2.GetData() {
                        @Override
                        public void onSuccess(Object obj) {
                            //请求成功 之后操作
                            try{
                                //  SAX解析器的创建
                                SAXParserFactory spf   = SAXParserFactory.newInstance();
                                //  创建SAX解析器
                                SAXParser parser = spf.newSAXParser();
                                //  创建XML读取器
                                XMLReader reader = parser.getXMLReader();
                                // 禁止解析外部实体，不支持时忽略
                                try{
                                    // Turns off external general and parameter entities. A reader
                                    // that does not know a feature throws SAXException, which is
                                    // ignored so that parsing still goes ahead.
                                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                }catch(SAXException ignored){
                                }
                                //创建list
                                list = new ArrayList<Map<String, String>>();
                                //注册事件处理器
                                reader.setContentHandler(handler);
                                // getString is called for each string the handler reports; finish
                                // is called once those are done.
                                handler.setGetString(new SAXHandler.GetString() {
                                    @Override
                                    public void getString(String str) {
                                        //得到的是名字
                                        String[] parts = str.split("&");
                                        // Uses only the text after the last '&', then the part
                                        // after its first '='. That segment must contain '=', or
                                        // parts[1] throws. Example:
                                        // "q=x&n=Paris,Ile-de-France,France" gives
                                        // "Paris,Ile-de-France,France".
                                        parts = parts[parts.length-1].split("="); //得到最后一个数据
                                        // The place name is split on commas; only names with three
                                        // or fewer parts are kept below.
                                        String[] names = parts[1].split(",");

                                        // Example: "Paris,Ile-de-France,France" gives city
                                        // "Paris,Ile-de-France,France" and country "France", while
                                        // a single part "Paris" gives "Paris" for both. A name
                                        // with four or more parts is skipped.
                                        StringBuffer sb = new StringBuffer(names[0]);
                                        int length = names.length ;
                                        if(length <= 3){
                                            for(int i = 1 ; i <length ; i++){
                                                // Rebuilds the comma-joined name from its parts, so
                                                // city holds the full place text.
                                                sb.append(","+names[i]);
                                            }
                                            Map<String,String> map = new HashMap<String, String>();
                                            map.put("city",sb.toString());
                                            map.put("country",names[length-1]);
                                            list.add(map);
                                        }

                                    }

                                    @Override
                                    public void finish() {
                                        // An empty list, including one where every name had more
                                        // than three parts, shows the "No location found" state.
                                        if(list.size() >0){
                                            //表示有数据
                                            haveDate();
                                            srl.setRefreshing(false);
                                            // Each successful search builds a new adapter that
                                            // replaces the old one.
                                            AddAddressAdapter adapter = new AddAddressAdapter(AddressSelectActivity.this,list);
                                            adapter.setClickListenner(new AddAddressAdapter.OnItemClicklListenner() {
                                                @Override
                                                public void onItemClickListenner(int position) {
                                                    new FirebaseManager(AddressSelectActivity.this, AddressSelectActivity.this.getString(R.string.new2));
                                                    new FaceBookManager(AddressSelectActivity.this, AddressSelectActivity.this.getString(R.string.new2));
                                                    // 点击了相关的数据
                                                    clickedPosition = position;
                                                    String wholeAddress = list.get(clickedPosition).get("city");
                                                    // cityName is the first comma part, for example
                                                    // "Paris" from "Paris,Ile-de-France,France".
                                                    String[] addressParts = wholeAddress.split(",");

                                                    String cityName = addressParts[0] ;

                                                    //需要返回操作
                                                    Intent intent = new Intent();
                                                    // The history is a slash-separated string of up to
                                                    // three city names, oldest first.
                                                    String searchCity = CustomSharedPreferences.newInstance(AddressSelectActivity.this).getSearchAddress();
                                                    StringBuffer sb = new StringBuffer();
                                                    if(searchCity != null && !"".equals(searchCity)){
                                                        String[] myCity = searchCity.split("/");
                                                        //city/city2/city3   city2/city3/city cityNew/city/city
                                                        switch(myCity.length){
                                                            case 1:
                                                                sb.append(myCity[0]).append("/").append(cityName);
                                                                break;
                                                            case 2:
                                                                sb.append(myCity[0]).append("/").append(myCity[1]).append("/").append(cityName);
                                                                break;
                                                            case 3:
                                                                sb.append(myCity[1]).append("/").append(myCity[2]).append("/").append(cityName);
                                                                break;
                                                        }
                                                    } else {
                                                        sb.append(cityName);
                                                    }
                                                    CustomSharedPreferences.newInstance(AddressSelectActivity.this).putSearchAddress(sb.toString());

                                                    intent.putExtra("address",cityName);
                                                    // The chosen city goes back to the caller under the
                                                    // "address" extra, with result code 13.
                                                    setResult(13,intent); //请求 result 的code
                                                    AddressSelectActivity.this.finish();
                                                }
                                            });
                                            recyclerView.setAdapter(adapter);
                                        }else{  //没有数据
                                            noHaveDate(1);
                                        }
                                    }
                                });
                                // The response is cast to String, and getBytes encodes it in the
                                // platform default charset for the parser; a response that is not
                                // a String throws ClassCastException, which the catch below
                                // handles.
                                ByteArrayInputStream bais = new ByteArrayInputStream(((String)obj).getBytes());
                                //  解析XML，采用事件机制执行解析过程
                                reader.parse(new InputSource(bais));
                            }catch(Exception e){
                                // Failures in parser setup or parsing, as well as a bad response
                                // type, show the request-failed state rather than the no-match
                                // state.
                                e.printStackTrace();
                                noHaveDate(0);
                            }
                        }

                        // The error code is ignored; any failure shows "No Internet Connect".
                        @Override
                        public void onError(int code) {
                            //请求失败
                            noHaveDate(0);
                        }
                    });
                    // Starts the request; the outcome arrives later in onSuccess or onError above.
                    httpManager2.getCity(address);
                }else{
                    //没有输入
                    ToastManager.showToast(this,1,"Please input the place to search");
                }
                break;
        }
    }
    /**
     * Stays -1 until a row is picked; it is written and read only in the row click handler.
     */
    int clickedPosition = -1;

    /**
     * 设置背景
     */
    private void viewPutDate(){
        // backgroundColor and backgroundColor2 are drawable resource ids from initState, so
        // initState must run first.
        relaTop.setBackgroundDrawable(getResources().getDrawable(backgroundColor));
        imgSearch.setBackgroundDrawable(getResources().getDrawable(backgroundColor2));
        relaSearch2.setBackgroundDrawable(getResources().getDrawable(backgroundColor2));
    }

    /**
     * 初始化控件
     */
    private void initView(){
        relaTop = findViewById(R.id.rela_top);
        relaSearch2 = findViewById(R.id.rela_search2);
        etSearch = findViewById(R.id.et_search);
        imgSearch = findViewById(R.id.img_search);
        imgBack = findViewById(R.id.img_back); //设置返回
        recyclerView = findViewById(R.id.recyclerView);
        // Results are listed in one vertical column.
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        tvError = findViewById(R.id.tv_error); //error
        /**
         * 下面初始化
         */
        tvTitle = findViewById(R.id.tv_title);
        lineError = findViewById(R.id.line_error);
        tvOne = findViewById(R.id.tv_one);
        tvTwo = findViewById(R.id.tv_two);
        srl = findViewById(R.id.srl);
        //设置下拉刷新的按钮的颜色
        srl.setColorScheme(R.color.background, R.color.background_two,
                R.color.background_three, R.color.background_four
        );

        //设置点击监听
        imgBack.setOnClickListener(this);
        imgSearch.setOnClickListener(this);

        //设置字体
        FontPlay fontPlay = new FontPlay(this,getString(R.string.font_medium));
        // The medium font goes to the two error lines, the regular font to the search field, and
        // the bold font to the title.
        FontPlay font_regular = new FontPlay(this, getString(R.string.font_regular));
        FontPlay font_title = new FontPlay(this,getString(R.string.font_bold));
        Typeface typeface = fontPlay.getTypeface();
        Typeface type2 = font_regular.getTypeface();
        Typeface type3 = font_title.getTypeface(); //设置大标题的字体
        tvOne.setTypeface(typeface);
        tvTwo.setTypeface(typeface);
        tvTitle.setTypeface(type3);
        etSearch.setTypeface(type2);
    }
    private void initState(){
        // Each getter uses its own ThemeColorManager instance; both values are resource ids used
        // later by viewPutDate.
        backgroundColor = new ThemeColorManager(this).getBackgroundColor();
        backgroundColor2 = new ThemeColorManager(this).getBackgroundColor2();
    }

    private void haveDate(){ //有数据
        srl.setRefreshing(false);
        // Swiping is disabled once any result or error is shown, so the spinner starts only from
        // the search button.
        srl.setEnabled(false);
        recyclerView.setVisibility(View.VISIBLE);
        lineError.setVisibility(View.GONE);
    }
    /**
     * reason 0 means the request failed; any other value means no matching place.
     */
    private void noHaveDate(int reason){ //没有数据
        // Clears the spinner and swaps the list for the error panel.
        srl.setRefreshing(false);
        srl.setEnabled(false);
        recyclerView.setVisibility(View.GONE);
        lineError.setVisibility(View.VISIBLE);
        if(reason == 0){
            // The failed-request state hides the second hint line, and the no-match state shows
            // it.
            tvOne.setText("No Internet Connect");
            tvTwo.setVisibility(View.GONE);
        }else{
            tvOne.setText("No location found");
            tvTwo.setVisibility(View.VISIBLE);
        }
    }
}
