/*
 * Turns an svg map file into an SVG object in one pull-parser pass: build reads the whole file as
 * text and decrypts it when it starts with the marker prefix. Each start tag pushes an inherited
 * style map and a cumulative transform matrix, and its end tag pops them; shapes become
 * transformed Paths that are painted into a Picture and widen mLimits. Shapes or g elements with
 * an stype attribute become SVGModelInfo entries in mListSvg, and service types also go to
 * mListServiceSvg; these lists and mLimits are instance fields handed to the SVG.
 */
package com.bradetec.kingmo.map.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import com.bradetec.kingmo.map.MapConfig;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.library.utils.AesUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析地图 svg 文件，录制成 Picture，并读出地图上的对象列表。
 *
 * 支持 svg/g/path/rect/circle/ellipse/line/polyline/polygon/text，属性或 style 中的
 * fill、stroke、stroke-width、opacity、font-size，以及 transform（matrix/translate/scale/rotate）。
 * 带 stype 属性的图形或 g 是地图对象，读取 id、sid、shop_name、shop_icon、location、stype、floor、
 * click、display_type 属性。下载的地图文件以 "APPENCRYPT" 开头并经 AES 加密（见 MapDataHelper）。
 */
public class SVGBuilder {

	/**
	 * Marker prefix of encrypted map files; the text after it is passed to AesUtil.Decrypt with
	 * the configured key.
	 */
	private static final String ENCRYPT_HEAD = "APPENCRYPT";

	/**
	 * Recording canvas of the Picture; null until the first svg tag, so shapes before it are not
	 * drawn.
	 */
	private Canvas mPictureCanvas;
	/**
	 * All model objects in the order they complete: a shape when its tag starts, a group when its
	 * g ends.
	 */
	private List<SVGModelInfo> mListSvg = new ArrayList<SVGModelInfo>();
	/**
	 * Subset of mListSvg whose stype is not one of the four excluded types in addModel.
	 */
	private List<SVGModelInfo> mListServiceSvg = new ArrayList<SVGModelInfo>();
	/**
	 * Union of the bounds of every drawn shape, in picture coordinates; stays null if no shape is
	 * drawn.
	 */
	private RectF mLimits = null;

	/**
	 * Throws when the file cannot be read or decrypted, on malformed XML, on bad numbers in
	 * viewBox, points or transform, and IllegalArgumentException when there is no svg element. A
	 * non-null canvas also gets the finished picture drawn onto it once.
	 */
	public SVG build(Boolean isAssetFile, String fileName, Canvas canvas, Context context) throws Exception {
		String text = readFile(isAssetFile, fileName, context);
		if (text.startsWith(ENCRYPT_HEAD)) {
			text = AesUtil.Decrypt(text.substring(ENCRYPT_HEAD.length()), MapConfig.AES_KEY);
		}

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(text));

		Picture picture = new Picture();
		float width = 0, height = 0;
		// Parallel stacks holding one entry per open element, so children inherit their parent's
		// style and transform; both are pushed at every start tag and popped at every end tag,
		// which keeps them in step.
		List<Matrix> matrixStack = new ArrayList<Matrix>();
		List<Map<String, String>> styleStack = new ArrayList<Map<String, String>>();
		// One entry per open g, null for a group without stype, so a shape can find its innermost
		// model group.
		List<SVGModelInfo> groupModels = new ArrayList<SVGModelInfo>();
		// Non-null while inside a text element; TEXT events append to it until the end tag draws
		// it.
		String textElement = null;
		Map<String, String> textStyle = null;
		Matrix textMatrix = null;
		float textX = 0, textY = 0;

		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				// Starts as a copy of the parent's style so this element's attributes override
				// without touching the parent.
				Map<String, String> style = new HashMap<String, String>(
						styleStack.isEmpty() ? new HashMap<String, String>() : styleStack.get(styleStack.size() - 1));
				readStyle(parser, style);
				Matrix matrix = new Matrix(matrixStack.isEmpty() ? new Matrix() : matrixStack.get(matrixStack.size() - 1));
				String transform = parser.getAttributeValue(null, "transform");
				if (transform != null) {
					// preConcat applies the element's own transform before the inherited one, so
					// nested transforms compose from the inside out.
					matrix.preConcat(parseTransform(transform));
				}

				// Only the first svg element sets up the size and viewBox mapping; a nested svg
				// tag reaches buildShape, which returns null, so it draws nothing.
				if ("svg".equals(tag) && mPictureCanvas == null) {
					String[] viewBox = split(parser.getAttributeValue(null, "viewBox"));
					// Width and height fall back to the viewBox size when absent; e.g. viewBox "0
					// 0 800 600" with width "400" and no height gives 400 by 600.
					width = parseLength(parser.getAttributeValue(null, "width"), viewBox.length == 4 ? Float.parseFloat(viewBox[2]) : 0);
					height = parseLength(parser.getAttributeValue(null, "height"), viewBox.length == 4 ? Float.parseFloat(viewBox[3]) : 0);
					if (viewBox.length == 4) {
						float vbW = Float.parseFloat(viewBox[2]);
						float vbH = Float.parseFloat(viewBox[3]);
						if (vbW > 0 && vbH > 0) {
							// For that example the x scale is 400/800 = 0.5 and the y scale
							// 600/600 = 1; the translate below runs first, moving the viewBox
							// origin to 0,0 before scaling.
							matrix.preScale(width / vbW, height / vbH);
						}
						matrix.preTranslate(-Float.parseFloat(viewBox[0]), -Float.parseFloat(viewBox[1]));
					}
					// Picture size is rounded up to whole pixels.
					mPictureCanvas = picture.beginRecording((int) Math.ceil(width), (int) Math.ceil(height));
				} else if ("g".equals(tag)) {
					// A g carrying stype starts a model with an empty path that will collect its
					// child shapes.
					if (parser.getAttributeValue(null, "stype") != null) {
						SVGModelInfo model = readModel(parser);
						model.setPath(new Path());
						groupModels.add(model);
					} else {
						// The null keeps one entry per g so its end tag pops the right one.
						groupModels.add(null);
					}
				} else if ("text".equals(tag)) {
					textElement = "";
					textStyle = style;
					textMatrix = matrix;
					// Position is in element units; the element's matrix is applied when the text
					// is drawn.
					textX = parseLength(parser.getAttributeValue(null, "x"), 0);
					textY = parseLength(parser.getAttributeValue(null, "y"), 0);
				} else if (mPictureCanvas != null) {
					Path path = buildShape(tag, parser);
					if (path != null) {
						// The path is moved into picture coordinates before drawing, so model
						// bounds and contains tests use picture coordinates too.
						path.transform(matrix);
						drawPath(path, style);
						SVGModelInfo groupModel = null;
						// Finds the innermost enclosing g that has a model, skipping null entries.
						for (int i = groupModels.size() - 1; i >= 0 && groupModel == null; i--) {
							groupModel = groupModels.get(i);
						}
						// A shape with its own stype becomes a separate model and is not added to
						// any enclosing group model.
						if (parser.getAttributeValue(null, "stype") != null) {
							SVGModelInfo model = readModel(parser);
							model.setPath(path);
							addModel(model);
						} else if (groupModel != null) {
							Path groupPath = groupModel.getPath();
							groupPath.addPath(path);
							// Setting the path again refreshes the group's cached bounds to
							// include the new shape.
							groupModel.setPath(groupPath);
						}
					}
				}
				// Pushed for every start tag, including the ones handled above, to match the pop
				// at its end tag.
				matrixStack.add(matrix);
				styleStack.add(style);
			} else if (event == XmlPullParser.TEXT) {
				if (textElement != null) {
					// Text is concatenated across TEXT events, including whitespace between child
					// tags, and trimmed when drawn.
					textElement += parser.getText();
				}
			} else if (event == XmlPullParser.END_TAG) {
				String tag = parser.getName();
				// A group model is added only when its g closes, after all its children, so it
				// follows them in mListSvg.
				if ("g".equals(tag) && !groupModels.isEmpty()) {
					SVGModelInfo model = groupModels.remove(groupModels.size() - 1);
					if (model != null) {
						addModel(model);
					}
				} else if ("text".equals(tag) && textElement != null) {
					drawText(textElement.trim(), textX, textY, textStyle, textMatrix);
					textElement = null;
				}
				matrixStack.remove(matrixStack.size() - 1);
				styleStack.remove(styleStack.size() - 1);
			}
			event = parser.next();
		}
		// No svg element means no recording canvas was ever created.
		if (mPictureCanvas == null) {
			throw new IllegalArgumentException("no <svg> element in " + fileName);
		}
		picture.endRecording();

		SVG svg = new SVG(fileName, new RectF(0, 0, width, height));
		svg.setWidth(width);
		svg.setHeight(height);
		svg.setPicture(picture);
		svg.setLimits(mLimits);
		svg.setListSvg(mListSvg);
		svg.setListServiceSvg(mListServiceSvg);

		if (canvas != null) {
			picture.draw(canvas);
		}
		return svg;
	}

	/**
	 * Reads the whole stream into memory and decodes it with MapConfig.ENCODING; a null
	 * isAssetFile counts as false, so the name is opened as a file path.
	 */
	private String readFile(Boolean isAssetFile, String fileName, Context context) throws Exception {
		InputStream in;
		if (isAssetFile != null && isAssetFile) {
			in = context.getAssets().open(fileName);
		} else {
			in = new FileInputStream(fileName);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return out.toString(MapConfig.ENCODING);
		} finally {
			// Closed in finally so the stream is released even when reading fails.
			in.close();
		}
	}

	/**
	 * Copies the model attributes from the current tag, leaving missing ones null; the
	 * display_type attribute fills display.
	 */
	private SVGModelInfo readModel(XmlPullParser parser) {
		SVGModelInfo model = new SVGModelInfo();
		model.setId(parser.getAttributeValue(null, "id"));
		model.setSid(parser.getAttributeValue(null, "sid"));
		model.setShop_name(parser.getAttributeValue(null, "shop_name"));
		model.setShop_icon(parser.getAttributeValue(null, "shop_icon"));
		model.setLocation(parser.getAttributeValue(null, "location"));
		model.setStype(parser.getAttributeValue(null, "stype"));
		model.setFloor(parser.getAttributeValue(null, "floor"));
		model.setClick(parser.getAttributeValue(null, "click"));
		model.setDisplay(parser.getAttributeValue(null, "display_type"));
		return model;
	}

	/**
	 * 店铺(0)、车位(13)、首页建筑(17)、空白(-1) 之外的类型是公共服务设施，按图标显示
	 */
	private void addModel(SVGModelInfo model) {
		// Every model goes into mListSvg; the test below only decides whether it also joins the
		// service list.
		mListSvg.add(model);
		String stype = model.getStype();
		if (!MapConfig.SERVICE_TYPE_DIANPU_0.equals(stype)
				&& !MapConfig.SERVICE_TYPE_TINGCHEWEI_13.equals(stype)
				&& !MapConfig.SERVICE_TYPE_SHOUYELOU_17.equals(stype)
				&& !MapConfig.SERVICE_TYPE_NOTHING_N1.equals(stype)) {
			mListServiceSvg.add(model);
		}
	}

	/**
	 * Presentation attributes are read first and style declarations second, so a style property
	 * overrides the attribute of the same name; e.g. fill="red" with style="fill:blue" keeps blue.
	 * Declarations without a colon, or starting with one, are ignored.
	 */
	private void readStyle(XmlPullParser parser, Map<String, String> style) {
		String[] keys = {"fill", "stroke", "stroke-width", "opacity", "fill-opacity", "font-size", "text-anchor"};
		for (String key : keys) {
			String value = parser.getAttributeValue(null, key);
			if (value != null) {
				style.put(key, value.trim());
			}
		}
		String css = parser.getAttributeValue(null, "style");
		if (css != null) {
			for (String item : css.split(";")) {
				int index = item.indexOf(':');
				if (index > 0) {
					style.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
				}
			}
		}
	}

	/**
	 * Every drawn shape widens mLimits, even when neither fill nor stroke paints it. Fill defaults
	 * to black when none is inherited, while a missing stroke draws nothing. Stroke width defaults
	 * to 1 and is not scaled by the element's transform, since the path was transformed before
	 * drawing.
	 */
	private void drawPath(Path path, Map<String, String> style) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		if (mLimits == null) {
			mLimits = new RectF(bounds);
		} else {
			mLimits.union(bounds);
		}
		Integer fill = parseColor(style.containsKey("fill") ? style.get("fill") : "#000000", style, "fill-opacity");
		if (fill != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fill);
			mPictureCanvas.drawPath(path, paint);
		}
		Integer stroke = parseColor(style.get("stroke"), style, null);
		if (stroke != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(stroke);
			paint.setStrokeWidth(parseLength(style.get("stroke-width"), 1));
			mPictureCanvas.drawPath(path, paint);
		}
	}

	/**
	 * Unlike shapes, text is drawn by concatenating the element's matrix onto the canvas between
	 * save and restore, so position and font size are in element units. Font size defaults to 12,
	 * and a missing or start anchor keeps left alignment; empty text or an unpaintable fill draws
	 * nothing.
	 */
	private void drawText(String text, float x, float y, Map<String, String> style, Matrix matrix) {
		Integer fill = parseColor(style.containsKey("fill") ? style.get("fill") : "#000000", style, "fill-opacity");
		if (text.length() == 0 || fill == null) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(fill);
		paint.setTextSize(parseLength(style.get("font-size"), 12));
		String anchor = style.get("text-anchor");
		if ("middle".equals(anchor)) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else if ("end".equals(anchor)) {
			paint.setTextAlign(Paint.Align.RIGHT);
		}
		mPictureCanvas.save();
		mPictureCanvas.concat(matrix);
		mPictureCanvas.drawText(text, x, y, paint);
		mPictureCanvas.restore();
	}

	/**
	 * 返回 null 表示不画（none 或无法识别）
	 */
	private Integer parseColor(String value, Map<String, String> style, String opacityKey) {
		// Gradient or pattern references (url) count as not painted.
		if (value == null || value.equals("none") || value.startsWith("url(")) {
			return null;
		}
		int color;
		try {
			// Three-digit hex is expanded by doubling each digit, e.g. #f80 becomes #ff8800.
			if (value.startsWith("#") && value.length() == 4) {
				char r = value.charAt(1), g = value.charAt(2), b = value.charAt(3);
				color = Color.parseColor("#" + r + r + g + g + b + b);
			} else if (value.startsWith("rgb(")) {
				// Expects integer components; a percentage or a missing component throws and ends
				// in null below.
				String[] rgb = value.substring(4, value.length() - 1).split(",");
				color = Color.rgb(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
						Integer.parseInt(rgb[2].trim()));
			} else {
				// Anything else goes to Color.parseColor, which throws on unknown names, so they
				// also give null.
				color = Color.parseColor(value);
			}
		} catch (Exception e) {
			return null;
		}
		// opacity and the given per-paint opacity multiply the color's own alpha; e.g. both 0.5 on
		// an opaque color give 255 * 0.25 = 63.75, truncated to 63.
		float alpha = 1f;
		if (style.get("opacity") != null) {
			alpha *= parseLength(style.get("opacity"), 1);
		}
		if (opacityKey != null && style.get(opacityKey) != null) {
			alpha *= parseLength(style.get(opacityKey), 1);
		}
		return Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Builds a path in element units; returns null for a path without d and for unknown tags such
	 * as g or defs, so nothing is drawn for them. Missing numeric attributes count as 0.
	 */
	private Path buildShape(String tag, XmlPullParser parser) {
		Path path = new Path();
		if ("path".equals(tag)) {
			String d = parser.getAttributeValue(null, "d");
			if (d == null) {
				return null;
			}
			parsePathData(d, path);
		} else if ("rect".equals(tag)) {
			float x = attr(parser, "x"), y = attr(parser, "y");
			float w = attr(parser, "width"), h = attr(parser, "height");
			float rx = attr(parser, "rx"), ry = attr(parser, "ry");
			// A single rx or ry serves as both radii, e.g. rx=5 alone gives 5 by 5 corners.
			if (rx > 0 || ry > 0) {
				path.addRoundRect(new RectF(x, y, x + w, y + h), rx > 0 ? rx : ry, ry > 0 ? ry : rx, Path.Direction.CW);
			} else {
				path.addRect(x, y, x + w, y + h, Path.Direction.CW);
			}
		} else if ("circle".equals(tag)) {
			path.addCircle(attr(parser, "cx"), attr(parser, "cy"), attr(parser, "r"), Path.Direction.CW);
		} else if ("ellipse".equals(tag)) {
			float cx = attr(parser, "cx"), cy = attr(parser, "cy");
			float rx = attr(parser, "rx"), ry = attr(parser, "ry");
			path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
		} else if ("line".equals(tag)) {
			path.moveTo(attr(parser, "x1"), attr(parser, "y1"));
			path.lineTo(attr(parser, "x2"), attr(parser, "y2"));
		} else if ("polyline".equals(tag) || "polygon".equals(tag)) {
			String[] points = split(parser.getAttributeValue(null, "points"));
			// Points are read in pairs; an odd trailing number is ignored.
			for (int i = 0; i + 1 < points.length; i += 2) {
				float x = Float.parseFloat(points[i]), y = Float.parseFloat(points[i + 1]);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			if ("polygon".equals(tag)) {
				path.close();
			}
		} else {
			return null;
		}
		return path;
	}

	private float attr(XmlPullParser parser, String name) {
		return parseLength(parser.getAttributeValue(null, name), 0);
	}

	/**
	 * Strips a trailing px or pt without converting units, so "12pt" reads as 12; empty or
	 * unparsable text such as "50%" gives def.
	 */
	private static float parseLength(String value, float def) {
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		value = value.trim();
		if (value.endsWith("px") || value.endsWith("pt")) {
			value = value.substring(0, value.length() - 2);
		}
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * 数字列表：逗号或空白分隔，"-" 前和第二个 "." 前也断开（如 "10-5" "1.5.5"）
	 */
	private static String[] split(String value) {
		// A minus right after e or E stays inside the exponent; e.g. "10-5.5.5e-3" gives 10, -5.5
		// and .5e-3.
		if (value == null) {
			return new String[0];
		}
		List<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean dot = false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			boolean afterExp = sb.length() > 0 && (sb.charAt(sb.length() - 1) == 'e' || sb.charAt(sb.length() - 1) == 'E');
			if (c == ',' || Character.isWhitespace(c) || (c == '-' && !afterExp) || (c == '.' && dot)) {
				if (sb.length() > 0) {
					list.add(sb.toString());
					sb.setLength(0);
				}
				dot = false;
				if (c == '-' || c == '.') {
					sb.append(c);
					dot = c == '.';
				}
			} else {
				if (c == '.') {
					dot = true;
				}
				sb.append(c);
			}
		}
		if (sb.length() > 0) {
			list.add(sb.toString());
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Reads name(args) pairs left to right and preConcats each, so in "translate(10,0) scale(2)" a
	 * point is scaled first and then translated: (1,1) becomes (12,2). Unknown names or unmatched
	 * argument counts add identity, and a bad number throws.
	 */
	private static Matrix parseTransform(String value) {
		Matrix matrix = new Matrix();
		int start = 0;
		while (true) {
			int open = value.indexOf('(', start);
			int close = value.indexOf(')', open + 1);
			if (open < 0 || close < 0) {
				break;
			}
			String name = value.substring(start, open).replace(",", " ").trim();
			String[] n = split(value.substring(open + 1, close));
			float[] v = new float[n.length];
			for (int i = 0; i < n.length; i++) {
				v[i] = Float.parseFloat(n[i]);
			}
			Matrix m = new Matrix();
			if ("matrix".equals(name) && v.length == 6) {
				// svg lists matrix(a,b,c,d,e,f) by columns while setValues takes rows, hence the
				// reordering.
				m.setValues(new float[]{v[0], v[2], v[4], v[1], v[3], v[5], 0, 0, 1});
			} else if ("translate".equals(name) && v.length > 0) {
				m.setTranslate(v[0], v.length > 1 ? v[1] : 0);
			} else if ("scale".equals(name) && v.length > 0) {
				m.setScale(v[0], v.length > 1 ? v[1] : v[0]);
			} else if ("rotate".equals(name) && v.length > 0) {
				if (v.length == 3) {
					// Three arguments rotate about the given center; any other count rotates about
					// the origin.
					m.setRotate(v[0], v[1], v[2]);
				} else {
					m.setRotate(v[0]);
				}
			}
			matrix.preConcat(m);
			start = close + 1;
		}
		return matrix;
	}

	/**
	 * path 的 d 属性：M L H V C S Q T A Z 及其小写（相对）形式
	 */
	private static void parsePathData(String d, Path path) {
		// First pass splits d into letter tokens (Character) and number tokens (Float), keeping e
		// and E as number text for exponents; e.g. "M10,20l5-5z" becomes M, 10, 20, l, 5, -5, z.
		List<Object> tokens = new ArrayList<Object>();
		StringBuilder numbers = new StringBuilder();
		for (int i = 0; i < d.length(); i++) {
			char c = d.charAt(i);
			if (Character.isLetter(c) && c != 'e' && c != 'E') {
				addNumbers(tokens, numbers.toString());
				numbers.setLength(0);
				tokens.add(c);
			} else {
				numbers.append(c);
			}
		}
		addNumbers(tokens, numbers.toString());

		// Current point, subpath start for closing, and last control point for the smooth
		// commands.
		float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
		char cmd = 'M', prev = ' ';
		int i = 0;
		while (i < tokens.size()) {
			if (tokens.get(i) instanceof Character) {
				cmd = (Character) tokens.get(i);
				i++;
				if (cmd == 'Z' || cmd == 'z') {
					path.close();
					x = startX;
					y = startY;
					prev = cmd;
					continue;
				}
			}
			// A letter followed directly by another letter does nothing; numbers after a command
			// repeat it with the same letter.
			if (i >= tokens.size() || !(tokens.get(i) instanceof Float)) {
				continue;
			}
			// Lower case commands offset all their coordinates from the current point held in ox
			// and oy.
			boolean rel = Character.isLowerCase(cmd);
			float ox = rel ? x : 0, oy = rel ? y : 0;
			switch (Character.toUpperCase(cmd)) {
			case 'M':
				x = ox + num(tokens, i);
				y = oy + num(tokens, i + 1);
				path.moveTo(x, y);
				startX = x;
				startY = y;
				i += 2;
				// 后续坐标对按 L 处理
				cmd = rel ? 'l' : 'L';
				break;
			case 'L':
				x = ox + num(tokens, i);
				y = oy + num(tokens, i + 1);
				path.lineTo(x, y);
				i += 2;
				break;
			case 'H':
				x = ox + num(tokens, i);
				path.lineTo(x, y);
				i += 1;
				break;
			case 'V':
				y = oy + num(tokens, i);
				path.lineTo(x, y);
				i += 1;
				break;
			case 'C':
				// The second control point is kept so a following S can reflect it.
				ctrlX = ox + num(tokens, i + 2);
				ctrlY = oy + num(tokens, i + 3);
				path.cubicTo(ox + num(tokens, i), oy + num(tokens, i + 1), ctrlX, ctrlY,
						x = ox + num(tokens, i + 4), y = oy + num(tokens, i + 5));
				i += 6;
				break;
			case 'S': {
				// Reflection applies only right after a cubic command; otherwise the first control
				// point is the current point. E.g. current point (10,10) after control (8,6) gives
				// (12,14).
				boolean smooth = "CcSs".indexOf(prev) >= 0;
				float x1 = smooth ? 2 * x - ctrlX : x, y1 = smooth ? 2 * y - ctrlY : y;
				ctrlX = ox + num(tokens, i);
				ctrlY = oy + num(tokens, i + 1);
				path.cubicTo(x1, y1, ctrlX, ctrlY, x = ox + num(tokens, i + 2), y = oy + num(tokens, i + 3));
				i += 4;
				break;
			}
			case 'Q':
				ctrlX = ox + num(tokens, i);
				ctrlY = oy + num(tokens, i + 1);
				path.quadTo(ctrlX, ctrlY, x = ox + num(tokens, i + 2), y = oy + num(tokens, i + 3));
				i += 4;
				break;
			case 'T': {
				// ctrlX and ctrlY take the reflected point, so a chain of T commands keeps
				// reflecting.
				boolean smooth = "QqTt".indexOf(prev) >= 0;
				ctrlX = smooth ? 2 * x - ctrlX : x;
				ctrlY = smooth ? 2 * y - ctrlY : y;
				path.quadTo(ctrlX, ctrlY, x = ox + num(tokens, i), y = oy + num(tokens, i + 1));
				i += 2;
				break;
			}
			case 'A': {
				// Arguments are rx, ry, rotation, large-arc flag, sweep flag and end point; only
				// the end point is offset for relative commands.
				float toX = ox + num(tokens, i + 5), toY = oy + num(tokens, i + 6);
				arcTo(path, x, y, num(tokens, i), num(tokens, i + 1), num(tokens, i + 2),
						num(tokens, i + 3) != 0, num(tokens, i + 4) != 0, toX, toY);
				x = toX;
				y = toY;
				i += 7;
				break;
			}
			// After an unknown command letter its numbers are skipped one at a time.
			default:
				i++;
				break;
			}
			prev = cmd;
		}
	}

	private static void addNumbers(List<Object> tokens, String numbers) {
		for (String n : split(numbers)) {
			tokens.add(Float.parseFloat(n));
		}
	}

	/**
	 * Missing or non-number tokens read as 0, so a truncated command still completes with zeros.
	 */
	private static float num(List<Object> tokens, int index) {
		return index < tokens.size() && tokens.get(index) instanceof Float ? (Float) tokens.get(index) : 0;
	}

	/**
	 * 椭圆弧：按 SVG 规范由端点参数换算出圆心参数，再按每段不超过 π/16 取点连线
	 */
	private static void arcTo(Path path, float x1, float y1, float rx, float ry, float angle,
			boolean largeArc, boolean sweep, float x2, float y2) {
		// A zero radius draws a straight line to the end point.
		if (rx == 0 || ry == 0) {
			path.lineTo(x2, y2);
			return;
		}
		double a = Math.abs(rx), b = Math.abs(ry);
		double phi = Math.toRadians(angle);
		double cos = Math.cos(phi), sin = Math.sin(phi);
		// Half the chord, rotated into the ellipse's own frame.
		double dx = (x1 - x2) / 2.0, dy = (y1 - y2) / 2.0;
		double x1p = cos * dx + sin * dy, y1p = -sin * dx + cos * dy;
		double lambda = (x1p * x1p) / (a * a) + (y1p * y1p) / (b * b);
		// Radii too small to reach both endpoints are scaled up by sqrt(lambda) until the ellipse
		// just fits, e.g. lambda 4 doubles both.
		if (lambda > 1) {
			a *= Math.sqrt(lambda);
			b *= Math.sqrt(lambda);
		}
		double numerator = a * a * b * b - a * a * y1p * y1p - b * b * x1p * x1p;
		double denominator = a * a * y1p * y1p + b * b * x1p * x1p;
		// The flags choose one of the two possible centers; max(0, ...) keeps small negative
		// rounding results from producing NaN.
		double coef = Math.sqrt(Math.max(0, numerator / denominator)) * (largeArc == sweep ? -1 : 1);
		double cxp = coef * a * y1p / b, cyp = -coef * b * x1p / a;
		double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0;
		double cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;
		double start = Math.atan2((y1p - cyp) / b, (x1p - cxp) / a);
		double end = Math.atan2((-y1p - cyp) / b, (-x1p - cxp) / a);
		double sweepAngle = end - start;
		// The sweep angle is wrapped to be positive for a sweep flag and negative otherwise.
		if (sweep && sweepAngle < 0) {
			sweepAngle += 2 * Math.PI;
		} else if (!sweep && sweepAngle > 0) {
			sweepAngle -= 2 * Math.PI;
		}
		// E.g. a half turn of π gives 16 segments: 15 interior points, then the exact end point.
		int segments = (int) Math.ceil(Math.abs(sweepAngle) / (Math.PI / 16));
		for (int k = 1; k < segments; k++) {
			double t = start + sweepAngle * k / segments;
			double ex = a * Math.cos(t), ey = b * Math.sin(t);
			path.lineTo((float) (cx + ex * cos - ey * sin), (float) (cy + ex * sin + ey * cos));
		}
		path.lineTo(x2, y2);
	}
}
