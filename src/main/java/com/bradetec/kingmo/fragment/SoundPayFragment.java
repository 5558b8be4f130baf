/*
 * A test screen that sends and receives short tags through a CSTMitter and a CSTReceiver. Each
 * center image toggles its side, and the ripple animation's running state serves as the on/off
 * flag that starts or stops the transmitter or receiver. getTagBytes encodes tags and
 * MyCSTRevListener decodes them, as raw text bytes in mode "1" and as a minimal little-endian
 * integer in any other mode. The engine is created in initView and the transmitter and receiver in
 * onResume; onDestroy stops both and then destroys the engine.
 */
package com.bradetec.kingmo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.RippleLayout;
import com.solrotra.common.IIEngineUtility;
import com.solrotra.cst.CSTMitListener;
import com.solrotra.cst.CSTMitter;
import com.solrotra.cst.CSTReceiver;
import com.solrotra.cst.CSTRevListener;

import java.util.HashMap;

public class SoundPayFragment extends BaseFragment implements View.OnClickListener {

	private EditText et;
	private TextView text;
	/**
	 * Counts how often each decoded tag string has arrived. The count is stored, but only the tag
	 * itself is shown.
	 */
	private HashMap<String, Integer> m_tagMap;

	private CSTMitter mCSTMitter = null;
	private CSTReceiver mCSTReceiver = null;
	/**
	 * Picks the tag encoding for both directions: "1" means text bytes and any other value means a
	 * number. The receiver decodes according to this mode, so it has to match the sender's mode.
	 */
	private String mMode = "0";

	private RippleLayout send_layout;
	private RippleLayout receive_layout;
	private ImageView send_imageview;
	private ImageView receive_imageview;

	private Activity mActivity;
	private View mView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_sound_pay, container, false);

		setToolBar();

		initView();


		return mView;
	}
	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle("声波测试");


		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});

	}
	private void initView() {
		et = (EditText) mView.findViewById(R.id.et);
		m_tagMap = new HashMap<String, Integer>();
		// Paired with IIEngineUtility.destroy in onDestroy.
		IIEngineUtility.create();

		text = (TextView) mView.findViewById(R.id.text);
		send_layout = (RippleLayout) mView.findViewById(R.id.ripple_send);
		send_imageview = (ImageView) mView.findViewById(R.id.send_centerImage);
		send_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mCSTMitter is only created in onResume, so this handler depends on the fragment
				// having resumed before the first tap.
				if (send_layout.isRippleAnimationRunning()) {
					send_layout.stopRippleAnimation();
					mCSTMitter.stop();
				} else {
					String strTag = et.getText().toString();
					if (strTag != null && !strTag.equals("")) {
						byte[] aTagInBytes = getTagBytes(strTag, mMode);
						// A null result means the tag was rejected and a toast was already shown,
						// so nothing starts and the ripple stays off.
						if (aTagInBytes == null) return;

						send_layout.startRippleAnimation();
						// The message and the mode are set before start, which begins sending with
						// a listener whose callbacks do nothing.
						mCSTMitter.putMessage(aTagInBytes);
						mCSTMitter.setParameter("cst_mode", mMode);
						mCSTMitter.start(new MyCSTMitListener());
					} else {
						Toast.makeText(mActivity, "请输入tag", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		receive_layout = (RippleLayout) mView.findViewById(R.id.ripple_receive);
		receive_imageview = (ImageView) mView.findViewById(R.id.receive_centerImage);
		receive_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (receive_layout.isRippleAnimationRunning()) {
					receive_layout.stopRippleAnimation();
					mCSTReceiver.stop();
					// Clears the last received tag when listening stops.
					text.setText("");
				} else {
					receive_layout.startRippleAnimation();
					mCSTReceiver.setParameter("cst_mode", mMode);
					mCSTReceiver.start(new MyCSTRevListener());
				}
			}
		});
	}

	/**
	 * Returns null, after showing a toast, when text is over 96 bytes or a number cannot be parsed
	 * as an int.
	 */
	public byte[] getTagBytes(String strTag, String strMode) {

		byte[] aTagInBytes;
		int mIntTag;
		if (strMode.equals("1")) {
			// The limit counts bytes in the platform default encoding, not characters, so a
			// multi-byte character uses up more than one of the 96.
			if (strTag.getBytes().length <= 96) {
				aTagInBytes = strTag.getBytes();
			} else {
				Toast.makeText(mActivity, "超出96个字符，请缩减", Toast.LENGTH_SHORT).show();
				aTagInBytes = null;
			}
		} else {
			try {
				// Non-digit input and values outside the int range both fail here and get the same
				// toast.
				mIntTag = Integer.parseInt(strTag);
			} catch (Exception e) {
				Toast.makeText(mActivity, "超出数字范围，请缩减", Toast.LENGTH_SHORT).show();
				return null;
			}

			// little-endian, only as many bytes as the value needs
			if (mIntTag >= 0 && mIntTag <= 255) {
				aTagInBytes = new byte[]{(byte) (mIntTag & 0xFF)};
			} else if (mIntTag > 255 && mIntTag <= 65535) {
				// Example: 300 is 0x012C, which lands in this branch and becomes {0x2C, 0x01}.
				aTagInBytes = new byte[]{(byte) (mIntTag & 0xFF),(byte) ((mIntTag >> 8) & 0xFF)};
			} else if (mIntTag > 65535 && mIntTag <= 16777215) {
				aTagInBytes = new byte[]{(byte) (mIntTag & 0xFF),(byte) ((mIntTag >> 8) & 0xFF),(byte) ((mIntTag >> 16) & 0xFF)};
			} else {
				// Values above 16777215 and every negative value take four bytes; -1 becomes four
				// 0xFF bytes.
				aTagInBytes = new byte[]{(byte) (mIntTag & 0xFF),(byte) ((mIntTag >> 8) & 0xFF),(byte) ((mIntTag >> 16) & 0xFF),(byte) ((mIntTag >> 24) & 0xFF)};
			}
		}
		return aTagInBytes;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The null check keeps one transmitter and receiver pair across repeated resumes.
		if (mCSTMitter == null) {
			mCSTMitter = new CSTMitter();
			mCSTReceiver = new CSTReceiver();

			mCSTMitter.createMitter();
			mCSTReceiver.createReceiver();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both are stopped before the engine is destroyed.
		mCSTMitter.stop();
		mCSTReceiver.stop();
		IIEngineUtility.destroy();
	}

	private class MyCSTRevListener implements CSTRevListener {
		@Override
		public void onError(String text) {
		}

		@Override
		public void onTagRecv(byte[] msgInBytes) {
			// In text mode the bytes are read as chars up to the first zero byte, and an empty
			// result returns without touching the label or the counts.
			String strTagGet = "";
			int intTagGet;
			if (mMode.equals("1")) {
				for (byte B : msgInBytes) {
					if (B == '\0') break;
					strTagGet += (char) B;
				}
				if (strTagGet == null || strTagGet.isEmpty()) {
					return;
				}
			} else {
				// Reverses getTagBytes by array length, and lengths above four use only the first
				// four bytes. Example: {0x2C, 0x01} gives 0x2C | (0x01 << 8) = 300, and four 0xFF
				// bytes give -1.
				if (msgInBytes.length == 1)
					intTagGet = msgInBytes[0] & 0xFF;
				else if (msgInBytes.length == 2)
					intTagGet = (msgInBytes[0] & 0xFF) | (msgInBytes[1] & 0xFF) << 8;
				else if (msgInBytes.length == 3)
					intTagGet = (msgInBytes[0] & 0xFF) | (msgInBytes[1] & 0xFF) << 8 | (msgInBytes[2] & 0xFF) << 16;
				else
					intTagGet = (msgInBytes[0] & 0xFF) | (msgInBytes[1] & 0xFF) << 8 | (msgInBytes[2] & 0xFF) << 16 | (msgInBytes[3] & 0xFF) << 24;
				strTagGet = "" + intTagGet;
			}

			// A tag starts at a count of 1 the first time it is seen and goes up by one on each
			// repeat.
			Integer nNum = m_tagMap.get(strTagGet);

			if (null == nNum) {
				nNum = 1;
				m_tagMap.put(strTagGet, 1);
			} else {
				nNum += 1;
				m_tagMap.put(strTagGet, nNum);
			}

			Log.d("SoundPayFragment", strTagGet);
			// The label shows only the most recent tag.
			text.setText(strTagGet);
		}
	}

	/**
	 * Both callbacks are empty, so the send ripple keeps running until the image is tapped again.
	 */
	private class MyCSTMitListener implements CSTMitListener {
		@Override
		public void onError(String text) {
		}

		@Override
		public void onPlayStart() {
		}
	}
}
