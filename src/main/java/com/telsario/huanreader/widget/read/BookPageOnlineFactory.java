/*
 * Lays out one downloaded chapter as pages of text lines for a reader view, and moves between
 * those pages. openChapter memory-maps the chapter file into m_obBuf; getCurrChapterPageData then
 * walks that buffer with pageDownOnline, which splits it into newline-ended paragraphs, wraps each
 * with mPaint.breakText to mVisibleWidth, and fills pages of mLineCount lines. Each call of
 * pageDownOnline leaves its end offset in currPageEndSite_o, which is the next page's start. Page
 * turns change mCurrPage inside the chapter; at a chapter edge they call the
 * BookPageFactoryInterface callback to fetch the neighbouring chapter, and initCurrPage later uses
 * toDirector to choose the landing page.
 */
package com.telsario.huanreader.widget.read;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import com.telsario.huanreader.activity.RecommendActivity;
import com.telsario.huanreader.bean.ChapterDetailData;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BookPageOnlineFactory {
	private static String Tag=BookPageOnlineFactory.class.getSimpleName();
	/**
	 * 当前章节数据
	 */
	private MappedByteBuffer m_obBuf = null;
	/**
	 * 当前章节数据长度
	 */
	private int m_obBufLen = 0;
	/**
	 * 对指定章节，每次解析的起始位置时存储
	 */
	private int m_obBufEnd = 0;
	// 编码类型
	private String m_strCharsetName = "UTF-8";
	private Bitmap m_book_bg = null;
	private int mWidth;// 屏幕的宽
	private int mHeight;// 屏幕的高
	private Activity mActivity;
	// 相关属性
	/**
	 * 可显示的宽度
	 */
	private float mVisibleWidth;	
	/**
	 * 可显示高度
	 */
	private float mVisibleHeight;	
	/**
	 * 头部高度
	 */
	private int mChapterHeight;
	// 屏幕显示行数
	private int mLineCount; 
	/**
	 * 当前章节所有page(每个page都是一个Vector<String>)
	 */
	private List<Vector<String>> mCurrChapterPageDatas = new ArrayList<Vector<String>>();
	/**
	 * 行距
	 */
	private int mVspace = 10;
	private Paint mPaint;
	/**
	 * 字体大小
	 */
	private int m_fontSize = 36;
	/**
	 * Written by pageDownOnline and read by getCurrChapterPageData, so the two must run in that
	 * order for each page.
	 */
	private int currPageEndSite_o; //从指定起始位置显示到此处的结束下标
	
	/**
	 * 当前章节的当前页码
	 */
	private int mCurrPage = 0;
	private BookPageFactoryInterface factoryInterface;
	
	private boolean m_isfirstPage,m_islastPage;
	private String strPercent="0%";	//显示百分比
	private float fPercent=0.0f;		//百分比
	private String bid,aid,bookName; //小说Id,作者Id,小说名称
	/**
	 * Set by handPrePage/handNextPage and read after a chapter load by initCurrPage;
	 * updateNovelReadView and noCanDragOver reset it to 0.
	 */
	private int toDirector =0; //翻页方向：-1上一页，0不翻页，1下一页
	private String mCurrentChapterCode; //从0开始
	private String chaptercount="1"; //已获取数量
	private String chapterTotalCount="1"; //章节总数
	private String min_chaptercode; //当前已获取章节最小编码
	private String max_chaptercode; //当前已获取章节最大编码
	/**
	 * Line count example: visible height 1000 px, font 36 and vspace 10 gives 1000 / 46 = 21.7,
	 * truncated to 21 lines per page.
	 */
	public BookPageOnlineFactory(Activity act, int w, int h, int fontSize, int vspace, int chapterHeight) {
		this.mActivity = act;
		this.mWidth = w;
		this.mHeight = h;
		this.mVspace = vspace;
		this.m_fontSize = fontSize;
		this.mChapterHeight=chapterHeight;
		// 计算可显示区域
		this.mVisibleWidth = this.mWidth - ToolUtil.dpToPx(mActivity,34);
		// Reserves a fixed 55 dp of vertical space; the two zero-dp terms take nothing away.
		this.mVisibleHeight = this.mHeight - ToolUtil.dpToPx(mActivity,0) - ToolUtil.dpToPx(mActivity,0) - ToolUtil.dpToPx(mActivity,55);	 
		this.mLineCount = (int) ((this.mVisibleHeight / (m_fontSize + this.mVspace))); // 可显示的行数
		this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //无锯齿
		this.mPaint.setTextAlign(Paint.Align.LEFT); //左对齐
		this.mPaint.setTextSize(m_fontSize);
	}
	
	/**
	 * 字体间距改变
	 * @param vspace
	 */
	public void setVSpaceChangeView(int vspace){
		// The new line count changes where every page breaks, so the whole chapter is paginated
		// again and the page index is clamped.
		this.mVspace = vspace;
		this.mLineCount = (int) ((this.mVisibleHeight / (m_fontSize + this.mVspace))); // 可显示的行数
		//重新设置vspace后，原行数可能变了，记录page页数就不再可靠，故重新获取chapterData
		updateView();	
	}
	
	/**
	 * The paint size must change before repagination, because breakText measures with mPaint.
	 */
	public void setFontSizeChangeView(int fontsize){
		this.m_fontSize = fontsize;
		this.mPaint.setTextSize(m_fontSize);
		this.mLineCount = (int) ((this.mVisibleHeight / (m_fontSize + this.mVspace))); // 可显示的行数
		updateView();	
	}
	
	/**
	 * 页面左右padding改变
	 */
	private void setPaddingChangeView(int padding){
		this.mVisibleWidth = mWidth - padding *2 ;
		if(factoryInterface!=null) factoryInterface.setPadding(padding);
		updateView();	
	}
	
	/**
	 * 重新分页
	 */
	private void updateView() {
		// Repaginates from byte 0 of the mapped chapter, then clamps mCurrPage so it still points
		// at an existing page before the view redraws.
		this.getCurrChapterPageData();
		makeCurrPageFit();
		if(factoryInterface!=null) factoryInterface.updateview();
	}
	
	public void setMarginTop(int vspace) {
		this.mVspace = vspace;
	}
	
	/**
	 * 页码在当前设置的字体和行数下不合理，进行修正
	 */
	public void makeCurrPageFit(){
		// Only shrinks an index that is past the last page; with no pages, mCurrPage is left
		// unchanged.
		if(mCurrChapterPageDatas!=null&&mCurrChapterPageDatas.size()>0){
			if(mCurrPage >= mCurrChapterPageDatas.size()){ 
				mCurrPage = mCurrChapterPageDatas.size() - 1;
			}
		}
	}
	
	
	public void setNovelReadViewBg(final int bookReadView, Bitmap bg) {
		
	}

	public void updateNovelReadView(int position) {
		
	}
	
	/**
	 * 加载指定章节文本内容
	 */
	public void updateNovelReadView(String currChapterCode, int start) {
		// With toDirector at 0, initCurrPage keeps mCurrPage at 0 once the requested chapter's
		// data arrives.
		toDirector =0;  //默认重新加载当前页
		m_obBufEnd = 0;
		mCurrPage = 0;		
		mCurrentChapterCode=currChapterCode;
		if(factoryInterface!=null) factoryInterface.getPreOrNextPageData(currChapterCode);
	}

	/**
	 * 从指定位置向后读取一个段落
	 * 
	 * @param nFromPos
	 * @return
	 */
	protected byte[] readParagraphForwardOnline(int nFromPos) {
		// Returns the bytes from nFromPos up to and including the next newline, or up to the end
		// of the buffer. It returns null when nFromPos is already at or past m_obBufLen.
		int nStart = nFromPos;
		int i = nStart;
		byte b0,b1;
		// 根据编码格式判断换行
		if (m_strCharsetName.equals("UTF-16LE")) {
			// UTF-16 is scanned in two-byte units, so a newline is matched only on an even offset
			// from nFromPos. The i < len - 1 bound skips a lone trailing byte.
			while (i < m_obBufLen - 1) {
				b0 = m_obBuf.get(i++);
				b1 = m_obBuf.get(i++);
				if (b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
		} else if (m_strCharsetName.equals("UTF-16BE")) {
			while (i < m_obBufLen - 1) {
				b0 = m_obBuf.get(i++);
				b1 = m_obBuf.get(i++);
				if (b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
		} else {
			while (i < m_obBufLen) {
				b0 = m_obBuf.get(i++);
				if (b0 == 0x0a) {
					break;
				}
			}
			if (i >= m_obBufLen) {
				Log.i(Tag, "已经到该章节的最后一段了");
			}
		}
		
		// Example: bytes "ab\ncd" from 0 stop after the newline, so i = 3 and a 3-byte paragraph
		// including the '\n' is returned.
		int nParaSize = i - nStart;
		byte[] buf = null;
		if (nParaSize <= 0) {
			buf = null;
		} else {
			buf = new byte[nParaSize];
			for (i = 0; i < nParaSize; i++) {
				buf[i] = m_obBuf.get(nFromPos + i);
			}
		}
		return buf;
	}
	
	public static String bytesToString(byte[] b) {
        return new String(b);
	}
	
    /**
     * 获取从指定起始位置开始的一页可显示行
     * @param site 起始位置（为0时需留出标题高度）
     * @return Vector<String> 格式化后的可显示行数
     */
	protected Vector<String> pageDownOnline(int site) {
        String strParagraph = "";
        Vector<String> lines = new Vector<String>();
        byte[] paraBuf;
		// The first page of a chapter loses mChapterHeight for the title. With 1000 px visible, a
		// 100 px header and 46 px per line, it gets 19 lines instead of 21.
		if (site == 0) {
			mLineCount = (int) ((this.mVisibleHeight - mChapterHeight) / (m_fontSize + this.mVspace)); // 可显示的行数
		} else {
			mLineCount = (int) ((this.mVisibleHeight / (m_fontSize + this.mVspace))); // 可显示的行数
		}
        // Ends when the page is full or the chapter bytes run out, so the last page may be short.
        while (lines.size() < mLineCount && site < m_obBufLen) {
			paraBuf = readParagraphForwardOnline(site);
			if(paraBuf==null){
				break;
			}
            // site is advanced past the whole paragraph first; any part that does not fit is
            // subtracted again below.
            site += paraBuf.length;
			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
            String strReturn = "";
            // Line terminators are removed before wrapping, but kept in strReturn so their byte
            // length can be counted if the paragraph is split.
            if (strParagraph.indexOf("\r\n") != -1) {
                strReturn = "\r\n";
                strParagraph = strParagraph.replaceAll("\r\n", "");
            } else if (strParagraph.indexOf("\n") != -1) {
                strReturn = "\n";
                strParagraph = strParagraph.replaceAll("\n", "");
            }
            // A paragraph that was only a line break becomes an empty line, so blank lines in the
            // text take a row on the page.
            if (strParagraph.length() == 0) {
                lines.add(strParagraph);
            }
            // breakText gives how many leading characters fit in mVisibleWidth, and each slice
            // becomes one row.
            while (strParagraph.length() > 0 && lines.size() < mLineCount) {
                //返回在mVisibleWidth宽度内一行能显示的字符个数; true表示从前向后测量
                int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
                lines.add(strParagraph.substring(0, nSize));
                strParagraph = strParagraph.substring(nSize);
            }
            // Leftover text moves site back to where that text starts, so the next page resumes
            // mid-paragraph. Example: a 30-byte ASCII paragraph with 9 characters plus '\n' left
            // over moves site back 10 bytes, to byte 20 of that paragraph.
            if (strParagraph.length() != 0) {
				try {
					site -= (strParagraph + strReturn).getBytes(m_strCharsetName).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
        }
        currPageEndSite_o=site;
        return lines;
    }
    
    /**
     * 获取当前章节数据
     */
    public void getCurrChapterPageData(){
    	// Rebuilds the page list from scratch; each page starts where the previous page's
    	// currPageEndSite_o left off.
    	m_obBufEnd = 0;
    	mCurrChapterPageDatas.clear();
		while (m_obBufEnd < m_obBufLen) {
			mCurrChapterPageDatas.add(pageDownOnline(m_obBufEnd));
			m_obBufEnd = currPageEndSite_o;
		}
    }
    
    //手指抬起，不能滑动时
	public void noCanDragOver() {
		Log.e(Tag,"noCanDragOver");
		toDirector=0;
	}
	
	//手指抬起，可以滑动，按滑动方向翻页
	public void CanDragOver() {
		// Direction 0 means the drag ended without a turn, so nothing is done.
		if(toDirector==-1){ //显示上一页
			prePageView();
		}else if(toDirector==0){ //没有翻页
		}else if(toDirector==1){ //显示下一页
			nextPageView();
    	}
	}
	
	/**
	 * Button and tap turns reuse the drag path by setting the direction first.
	 */
	public void handPrePage() {
		toDirector =-1;
		CanDragOver();
	}
	public void handNextPage() {
		toDirector =1;
		CanDragOver();
	}
    public void prePageView() {
		m_islastPage = false;
		// Before the first page, the request leaves the current chapter. If this is the lowest
		// loaded chapter code, the title page is shown instead.
		if (mCurrPage - 1 < 0) {//已是当前章节第一页
			if(Integer.parseInt(mCurrentChapterCode)==Integer.parseInt(min_chaptercode)){ //已加载的第一章
				if(factoryInterface!=null) factoryInterface.showTitlePage();
				return;
			}
			// Offline with no stored data for the previous chapter: the user is told to connect
			// and the current page is redrawn. The chapter code is not changed.
			if(!ToolUtil.isNetworkConnected(mActivity,false)&&factoryInterface!=null&&!factoryInterface.isExistChapterInfo(mCurrentChapterCode,"pre")){
				ToolUtil.Toast(mActivity, "请链接网络后再查看");
				factoryInterface.updateview(); //重新显示当前页
				return;
			}
			
			// The current chapter is saved as the old one before its neighbour is requested.
			// toDirector is left at -1 so initCurrPage can move to the new chapter's last page.
			if(factoryInterface!=null) factoryInterface.setOldReadPageData();
			if(factoryInterface!=null) factoryInterface.getPreOrNextPageData(mCurrentChapterCode);
		} else {
			mCurrPage--;
			if(factoryInterface!=null) factoryInterface.updateview();
		}
		if(factoryInterface!=null) factoryInterface.upDatePercent(getCurrentProInChapter());
	}

	public void nextPageView() {
		//已是当前章节最后一页
			if (mCurrPage + 1 >=  mCurrChapterPageDatas.size()) {
				// Past the last page of the highest loaded chapter, the recommendation screen
				// opens and no chapter is requested.
				if(Integer.parseInt(mCurrentChapterCode)==Integer.parseInt(max_chaptercode)){ //已加载的最后一章
					m_islastPage = true;
					RecommendActivity.lancherActivity(mActivity, this.bid, this.aid, bookName);
					return;
				}
				m_islastPage = false;//默认之后有章节
				if(!ToolUtil.isNetworkConnected(mActivity,false)&&factoryInterface!=null&&!factoryInterface.isExistChapterInfo(mCurrentChapterCode,"next")){
					ToolUtil.Toast(mActivity, "请链接网络后再查看");
					factoryInterface.updateview(); //重新显示当前页
					return;
				}
				if(factoryInterface!=null) factoryInterface.setOldReadPageData();
				if(factoryInterface!=null) factoryInterface.getPreOrNextPageData(mCurrentChapterCode);
			} else {
				mCurrPage++;
				if(factoryInterface!=null) factoryInterface.updateview();
			}
			if(factoryInterface!=null) factoryInterface.upDatePercent(getCurrentProInChapter());
	}
	
	/**
	 * 1-based position in the chapter; index 0 of 5 pages gives "1/5".
	 */
	public String getCurrentProInChapter(){
		return (mCurrPage + 1)+"/"+mCurrChapterPageDatas.size();
	}
	
	/**
	 * The file must be mapped before getCurrChapterPageData runs, since pagination reads only
	 * m_obBuf and m_obBufLen.
	 */
	public void openChapter(ChapterDetailData cdData,String path) {
		mCurrentChapterCode=cdData.getChapterCode();
		File f=new File(path);
		initOnlineChapterData(f);
	}
	
	private void initOnlineChapterData(File f) {
		try {
			// The file length is narrowed to int for the byte offsets used in paging.
			long lLen = f.length();
			m_obBufLen = (int) lLen;
			RandomAccessFile raf = new RandomAccessFile(f, "r");
			try {
				m_obBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,lLen);
			} finally {
				// 映射建立后不依赖文件,关掉以免句柄越积越多
				raf.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据章节跳转类型初始化当前页码
	 */
	public void initCurrPage(){
		Log.i(Tag,"toDirector = "+toDirector);
		Log.i(Tag,"mCurrPage = "+mCurrPage);
		// After a chapter load: -1 (came from the following chapter) lands on the last page, 1
		// lands on the first page, and 0 keeps the current index.
		if(toDirector==-1){ //上一章
			mCurrPage=mCurrChapterPageDatas.size() - 1;
		}else if(toDirector==0){ //不跳转 
			
		}else if(toDirector==1){ //下一章
			mCurrPage=0;
		}
		Log.i(Tag,"mCurrPage = "+mCurrPage);
	}
	
	public void resetData(){
		// The recycled check stops a second call from recycling the same bitmap again.
		if (m_book_bg != null && !m_book_bg.isRecycled()) {
			m_book_bg.recycle();
			System.gc();
		}
	}
	
	public String getStrPercent() {
		return strPercent;
	}

	public void setStrPercent(String strPercent) {
		this.strPercent = strPercent;
	}
	
	public void setBgBitmap(Bitmap BG) {
		m_book_bg = BG;
	}
	
	public boolean isfirstPage() {
		return m_isfirstPage;
	}


	public boolean islastPage() {
		return m_islastPage;
	}
	
	public int getToDirector() {
		return toDirector;
	}


	public void setToDirector(int toDirector) {
		this.toDirector = toDirector;
	}
	public List<Vector<String>> getmCurrChapterPageDatas() {
		return mCurrChapterPageDatas;
	}

	public void setmCurrChapterPageDatas(
			List<Vector<String>> mCurrChapterPageDatas) {
		this.mCurrChapterPageDatas = mCurrChapterPageDatas;
	}

	public int getmCurrPage() {
		return mCurrPage;
	}

	public void setmCurrPage(int mCurrPage) {
		this.mCurrPage = mCurrPage;
	}

	public String getChaptercount() {
		return chaptercount;
	}

	public void setChaptercount(String chaptercount) {
		this.chaptercount = chaptercount;
	}

	public String getChapterTotalCount() {
		return chapterTotalCount;
	}

	public void setChapterTotalCount(String chapterTotalCount) {
		this.chapterTotalCount = chapterTotalCount;
	}

	public int getM_obBufEnd() {
		return m_obBufEnd;
	}

	public float getfPercent() {
		return fPercent;
	}

	public void setfPercent(float fPercent) {
		this.fPercent = fPercent;
	}


	public BookPageFactoryInterface getFactoryInterface() {
		return factoryInterface;
	}


	public void setFactoryInterface(BookPageFactoryInterface factoryInterface) {
		this.factoryInterface = factoryInterface;
	}


	public String getBookName() {
		return bookName;
	}


	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}


	public String getmCurrentChapterCode() {
		return mCurrentChapterCode;
	}


	public void setmCurrentChapterCode(String mCurrentChapterCode) {
		this.mCurrentChapterCode = mCurrentChapterCode;
		int currIndex=0;
		// A blank code counts as index 0. Otherwise the code is read as a 0-based chapter index.
		if (StringUtil.isNotBlank(mCurrentChapterCode)) {
			currIndex = Integer.parseInt(mCurrentChapterCode);
		}
		// Whole-book progress uses chapterTotalCount, so that must be set first. Example: code "4"
		// with total "10" gives 5 / 10 = 0.5, shown as "50.00%".
		fPercent=(float) ((float)(currIndex+1)*1.0/Float.parseFloat(chapterTotalCount));
		DecimalFormat df = new DecimalFormat("#0.00");
		strPercent=df.format(fPercent*100.0f)+"%";
	}


	public String getMinChapterCode() {
		return min_chaptercode;
	}


	public void setMinChapterCode(String min_chaptercode) {
		this.min_chaptercode = min_chaptercode;
	}
	
	public String getMaxChapterCode() {
		return max_chaptercode;
	}


	public void setMaxChapterCode(String max_chaptercode) {
		this.max_chaptercode = max_chaptercode;
	}


	/**
	 * Callback the host view implements. The factory uses it to redraw, report page progress,
	 * fetch or check cached neighbouring chapters, save the outgoing chapter and show the title
	 * page.
	 */
	public interface BookPageFactoryInterface{
		public void upDatePercent(String per);
		public void updateview();
		//设置边距
		public void setPadding(int padding);
		public void showTitlePage();
		//获取当前章节的前一章或后一章显示数据
		public void getPreOrNextPageData(String mCurrentChapterCode);
		//将当前章节作为旧章节保存
		public void setOldReadPageData();
		public boolean isExistChapterInfo(String mCurrentChapterCode, String pre);
	}
	

	
}
