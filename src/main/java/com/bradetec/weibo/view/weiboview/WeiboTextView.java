/*
 * Shows post text with tappable links: setContent turns @mentions, http(s) addresses and #tags#
 * into link spans with custom schemes, then swaps each URLSpan for a colored MyURLSpan and routes
 * touches to a mention-aware listener. Mention and tag links take their ids from the AtInfoResult
 * list and TagInfoResult stored on the view just before the spans are built, since the transform
 * filters read those fields while Linkify runs. A static LRU cache of spannables is created by
 * setContent and filled by the nested EmotionTask, which rebuilds spans from the view's current
 * text and hands them back through a weak reference.
 */
package com.bradetec.weibo.view.weiboview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.cache.LruMemoryCache;
import com.bradetec.library.utils.KeyGenerator;
import com.bradetec.weibo.R;
import com.bradetec.weibo.bean.AtInfoResult;
import com.bradetec.weibo.bean.TagInfoResult;
import com.bradetec.weibo.view.weiboview.textspan.ClickableTextViewMentionLinkOnTouchListener;
import com.bradetec.weibo.view.weiboview.textspan.MyURLSpan;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 功能介绍：微博正文内容 TextView<br>
 */
public class WeiboTextView extends TextView {
	/**
	 * Used both as the log tag and as the prefix of pool thread names.
	 */
	static final String TAG = "WeiboTextView";
	// 标签实体
	TagInfoResult tagInfoResult;
	// 艾特对相
	List<AtInfoResult> atInfoResults;
	/**
	 * 文本内容
	 */
	private String content;

	private Context context;
	/**
	 * setContent reads this as its reset flag and then sets it back to true.
	 */
	private boolean innerWeb = true;

	public WeiboTextView(Context context) {
		super(context);
		this.context = context;
	}

	public WeiboTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public WeiboTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Stores the mention and tag data first, because the transform filters used while building the
	 * spans read these fields.
	 */
	public void setContent(String text, List<AtInfoResult> atInfoResults,
			TagInfoResult tagInfoResult) {

		this.atInfoResults = atInfoResults;
		this.tagInfoResult = tagInfoResult;
		// The cache is static, so the first call on any instance creates it for all; EmotionTask
		// relies on it existing.
		if (stringMemoryCache == null) {
			int memMaxSize = 200;
			stringMemoryCache = new LruMemoryCache<String, SpannableString>(
					memMaxSize) {
			};
		}
		// The reset flag is true only when innerWeb was false on entry; innerWeb is then set to
		// true.
		boolean inneedReset = false;
		if (!inneedReset) {
			inneedReset = !innerWeb;
		}
		innerWeb = true;

		// Empty or null text without a reset skips span building and is shown as plain text.
		if (inneedReset || !TextUtils.isEmpty(text)) {
			content = text;
			// Cancels any task still pending for this view so its result cannot overwrite the new
			// text.
			if (emotionTask != null) {
				emotionTask.cancel(true);
			}

			String key = KeyGenerator.generateMD5(text);
			SpannableString spans = stringMemoryCache.get(key);

			Log.v(TAG, "开启线程，开始加载spannable数据");

			// Generic patterns are linked first; redealAtList then adds links for the exact names
			// in atInfoResults.
			spans = formatTextWhichHasEmotionOrURL(text);
			spans = redealAtList(spans);

			super.setText(spans);
			// Not clickable on its own; taps reach links through the touch listener installed
			// next.
			setClickable(false);
			setOnTouchListener(onTouchListener);
		} else {
			super.setText(text);
		}
	}

	/**
	 * Links each literal mention name from atInfoResults, then recolors all URLSpans, including
	 * those just added.
	 */
	private SpannableString redealAtList(SpannableString spans) {
		if (atInfoResults != null && atInfoResults.size() > 0) {
			for (AtInfoResult at : atInfoResults) {
				if (at == null || at.getAtName() == null
						|| at.getAtName().equals("")) {
					continue;
				}
				String atName = at.getAtName();
				try {
					// If decoding fails, the raw name is kept.
					atName = URLDecoder.decode(at.getAtName(), "UTF-8");
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					e.printStackTrace();
				}
				// Adds the '@' only when none appears anywhere in the name.
				if (!atName.contains("@")) {
					atName = "@" + atName;
				}
				// Escaping makes the name match literally, e.g. "@a.b" becomes the pattern @a\.b.
				atName = escapeExprSpecialWord(atName);
				Pattern p = Pattern.compile(atName);
				String atSchemeName = "com.bradetec.weibo.at://";
		        Linkify.addLinks(spans, p, atSchemeName,
		                new Linkify.MatchFilter() {
		                    @Override
		                    public boolean acceptMatch(CharSequence s, int start, int end) {
		                    	return true;
		                    }
		                }, getAtTransformFilter(at));
			}
		}
		setUrlSpan(spans);
		return spans;
	}

	/**
	 * The backslash is escaped first so backslashes added for later symbols are not doubled.
	 */
	private String escapeExprSpecialWord(String keyword) {
		String[] fbsArr = { "\\", "$", "(", ")", "*", "+", ".", "[", "]",
				"?", "^", "{", "}", "|" };
		for (String key : fbsArr) {
			if (keyword.contains(key)) {
				keyword = keyword.replace(key, "\\" + key);
			}
		}
		return keyword;
	}

	private SpannableString formatTextWhichHasEmotionOrURL(String text) {
		Spannable span = SmileUtils.getSmiledText(getContext(), text);
		SpannableString spans = SpannableString.valueOf(span);

		// 添加@功能
		String atName = "@[\\w\\p{InCJKUnifiedIdeographs}-]{1,26}";
		// Matches '@' followed by 1 to 26 word characters, CJK ideographs or hyphens.
		Pattern pattern = Pattern.compile(atName);

		// Matches in text order, so a name's first index lines up with the same index in
		// atInfoResults.
		List<String> atFindedList = new ArrayList<String>();
		Matcher mat = pattern.matcher(text);
		while (mat.find()) {
			atFindedList.add(mat.group());
		}

		String atSchemeName = "com.bradetec.weibo.at://";
		Linkify.addLinks(spans, pattern, atSchemeName,
				new Linkify.MatchFilter() {
                    @Override
                    public boolean acceptMatch(CharSequence s, int start, int end) {
                    	return true;
                    }
                }, getAtTransformFilter(atFindedList));

		// 添加http功能
		String httpSchemeName = "com.bradetec.weibo.url://";
		Linkify.addLinks(
				spans,
				Pattern.compile("http[s]?://[a-zA-Z0-9+&@#/%?=~_\\-|!:,\\.;]*[a-zA-Z0-9+&@#/%=~_|]"),
				httpSchemeName, new Linkify.MatchFilter() {
                    @Override
                    public boolean acceptMatch(CharSequence s, int start, int end) {
                        return true;
                    }
                }, getHttpTransformFilter());
		// 添加标签功能
		String nameTag = "#[\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+#";
		// A tag is one or more printable or CJK characters other than '#', between two '#'.
		Pattern patternTag = Pattern.compile(nameTag);
		List<String> tList = new ArrayList<String>();
		Matcher mat2 = patternTag.matcher(text);
		while (mat2.find()) {
			tList.add(mat2.group());
		}

		String Taghttp = "com.bradetec.weibo.tag://";
		Linkify.addLinks(spans, patternTag, Taghttp, new Linkify.MatchFilter() {
            @Override
            public boolean acceptMatch(CharSequence s, int start, int end) {
                return true;
            }
        }, getTagTransformFilter(tList));
        // Runs after all three patterns so every link added here gets the link color.
        setUrlSpan(spans);
		return spans;
	}

	/**
	 * 处理text中的url,转成SpannableString
	 * 
	 * @param spans
	 */
	private void setUrlSpan(SpannableString spans) {
		// Each span found as a URLSpan is replaced by a MyURLSpan with the same URL and range.
		URLSpan[] urlSpans = spans.getSpans(0, spans.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			MyURLSpan weiboSpan = new MyURLSpan(urlSpan.getURL());
			weiboSpan.setColor(getResources().getColor(R.color.linkfyColor));
			int start = spans.getSpanStart(urlSpan);
			int end = spans.getSpanEnd(urlSpan);
			
			// Failures on removal are ignored; the new span is still set on the recorded range.
			try{
				spans.removeSpan(urlSpan);
			} catch (Exception e){
			}
			
			spans.setSpan(weiboSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Maps a generic mention match to its AtInfoResult by position, giving "1?", "2?" or "3?" plus
	 * the member, manager or shop id.
	 */
	private Linkify.TransformFilter getAtTransformFilter(final List<String> atFindedList) {
		return new Linkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {

				String result = "";
				String foundAt = match.group(0);
				if (atFindedList != null && atFindedList.size() > 0) {
					// indexOf gives the first position, so for "@A hi @B @A" both "@A" map to
					// entry 0 and "@B" to entry 1; with no entry the result is empty and the URL
					// is only the scheme.
					int index = atFindedList.indexOf(foundAt);
					if (index >= 0 && atInfoResults != null
							&& atInfoResults.size() > index) {
						AtInfoResult atInfoResult = atInfoResults.get(index);
						if (atInfoResult != null) {
							if (atInfoResult.getAtMemberInfo() != null) {
								result = result + "1?"
										+ atInfoResult.getAtMemberInfo().getId();
							} else if (atInfoResult.getAtManagerInfo() != null) {
								result = result + "2?"
										+ atInfoResult.getAtManagerInfo().getId();
							} else if (atInfoResult.getAtShopInfo() != null) {
								result = result + "3?"
										+ atInfoResult.getAtShopInfo().getId();
							}

						}
					}
				}

				Log.d(TAG, "match:" + match.group(0));
				Log.d(TAG, "result:" + result);
				return result;
			}
		};
	}

	/**
	 * Same "type?id" form for one known entry, used when the pattern is that entry's own name.
	 */
	private Linkify.TransformFilter getAtTransformFilter(final AtInfoResult atInfoResult) {
		return new Linkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {

				String result = "";
				if (atInfoResult != null) {
					if (atInfoResult.getAtMemberInfo() != null) {
						result = result + "1?"
								+ atInfoResult.getAtMemberInfo().getId();
					} else if (atInfoResult.getAtManagerInfo() != null) {
						result = result + "2?"
								+ atInfoResult.getAtManagerInfo().getId();
					} else if (atInfoResult.getAtShopInfo() != null) {
						result = result + "3?"
								+ atInfoResult.getAtShopInfo().getId();
					}
				}

				Log.d(TAG, "result:" + result);
				return result;
			}
		};
	}

	/**
	 * Only the one stored tag gets a real link: "#旅行#" with tag "旅行" and id 5 gives "5?旅行"; any
	 * other tag gives "?0".
	 */
	private Linkify.TransformFilter getTagTransformFilter(final List<String> tList) {
		return new Linkify.TransformFilter() {

			@Override
			public String transformUrl(Matcher match, String url) {
				String result = "?0";
				String foundTag = match.group(0);
				if (foundTag != null && tList != null && tList.size() > 0
						&& tagInfoResult != null) {
					if (tagInfoResult.getTag() != null
							&& tagInfoResult.getTag().equals(
									foundTag.replaceAll("#", ""))) {
						result = tagInfoResult.getId() + "?"
								+ tagInfoResult.getTag();
					}
				}

				Log.d(TAG, "match:" + match.group(0));
				Log.d(TAG, "result:" + result);
				return result;
			}
		};

	}

	/**
	 * Keeps the whole address after "?" so the link handler can recover it.
	 */
	private Linkify.TransformFilter getHttpTransformFilter() {
		return new Linkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {
				String result = "?" + match.group(0);
				Log.d(TAG, "match:" + match.group(0));
				Log.d(TAG, "result:" + result);
				return result;
			}
		};
	}

	/**
	 * 内存缓存
	 */
	public static LruMemoryCache<String, SpannableString> stringMemoryCache;

	private EmotionTask emotionTask;
	/**
	 * Delegates every touch to one shared ClickableTextViewMentionLinkOnTouchListener instance.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		ClickableTextViewMentionLinkOnTouchListener
				clickableTextViewMentionLinkOnTouchListener = new ClickableTextViewMentionLinkOnTouchListener();

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return clickableTextViewMentionLinkOnTouchListener.onTouch(v,
					event);
		}
	};

	/**
	 * The weak reference keeps the task from holding a removed view alive; the context is taken
	 * once at construction.
	 */
	static class EmotionTask extends WorkTask<Void, SpannableString, Boolean> {
		WeakReference<TextView> textViewRef;
		Context mContext;

		EmotionTask(TextView textView) {
			textViewRef = new WeakReference<TextView>(textView);
			mContext = textView.getContext();
		}

		@Override
		public Boolean workInBackground(Void... params) throws TaskException {
			TextView textView = textViewRef.get();

			// Returns early when the view is gone or its text is empty.
			if (textView == null) {
				return false;
			}
			if (TextUtils.isEmpty(textView.getText())) {
				return false;
			}

			Spannable span = SmileUtils.getSmiledText(mContext,
					textView.getText());
			SpannableString spans = SpannableString.valueOf(textView.getText());
			spans.setSpan(span, 0, span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// 添加@功能
			String atName = "@[\\w\\p{InCJKUnifiedIdeographs}-]{1,26}";
			Pattern pattern = Pattern.compile(atName);
			String atSchemeName = "com.bradetec.weibo.at://";
			Linkify.addLinks(spans, pattern, atSchemeName);

			// 添加http功能
			String httpSchemeName = "com.bradetec.weibo.http://";
			Linkify.addLinks(
					spans,
					Pattern.compile("http://[a-zA-Z0-9+&@#/%?=~_\\-|!:,\\.;]*[a-zA-Z0-9+&@#/%=~_|]"),
					httpSchemeName);

			// 添加标签功能
			String nameTag = "#[\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+#";
			Pattern patternTag = Pattern.compile(nameTag);
			String Taghttp = "com.bradetec.weibo.tag://";
			Linkify.addLinks(spans, patternTag, Taghttp);

			URLSpan[] urlSpans = spans.getSpans(0, spans.length(),
					URLSpan.class);
			for (URLSpan urlSpan : urlSpans) {
				MyURLSpan weiboSpan = new MyURLSpan(urlSpan.getURL());
				int start = spans.getSpanStart(urlSpan);
				int end = spans.getSpanEnd(urlSpan);

				try {
					spans.removeSpan(urlSpan);
				} catch (Exception e) {
				}
				spans.setSpan(weiboSpan, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Publishes to the view first, then caches under a key from the span text; the cache
			// must already exist from setContent.
			publishProgress(spans);
			String key = KeyGenerator.generateMD5(spans.toString());
			stringMemoryCache.put(key, spans);
			Log.v(TAG, String.format("添加spannable到内存中，现在共有%d个spannable",
					stringMemoryCache.size()));

			return null;
		}

		/**
		 * Sets only the first published value, and only while the view still exists; errors from
		 * setText are printed.
		 */
		@Override
		protected void onProgressUpdate(SpannableString... values) {
			super.onProgressUpdate(values);
			TextView textView = textViewRef.get();
			if (textView != null) {
				if (values != null) {
					try {
						if (values.length > 0) {
							textView.setText(values[0]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * Five core threads; extra threads up to 128 start only once the queue is full.
	 */
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 1;
	/**
	 * Names threads "WeiboTextView #1", "#2" and so on from a shared counter.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			int count = mCount.getAndIncrement();
			Log.v(TAG, "new Thread "+ TAG + " #" + count);
			return new Thread(r, TAG + " #" + count);
		}
	};

	/**
	 * Holds at most 10 waiting tasks.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
			10);

	/**
	 * With the queue full and 128 threads busy, the default policy rejects new tasks with an
	 * exception; idle extra threads end after one second.
	 */
	private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sPoolWorkQueue, sThreadFactory);
}
