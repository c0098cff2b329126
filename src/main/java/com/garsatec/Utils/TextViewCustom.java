/*
 * A TextView whose color, background, sp size, HTML text and typeface come from the custom XML
 * attributes or from the public DefineFont, and are all applied together by the private
 * DefineFont.
 */
package com.garsatec.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.garsatec.R;

public class TextViewCustom extends TextView
{
	String _color;
	String _backgroundColor;
	int _size;
	String _text;
	String _family;
	
	public TextViewCustom(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    // The size is applied later as sp.
	    TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);
	    _color = typedArray.getString(R.styleable.TextViewCustom_color);
	    _backgroundColor = typedArray.getString(R.styleable.TextViewCustom_backgroundColor);
	    // When the size attribute is absent the default is Utilities.GetDimension(14).
	    _size = typedArray.getInt(R.styleable.TextViewCustom_size, Utilities.GetDimension(14));
	    _text = typedArray.getString(R.styleable.TextViewCustom_text);
	    _family = typedArray.getString(R.styleable.TextViewCustom_family);
	    // Every value is read before recycling, because the TypedArray must not be used after
	    // recycle.
	    typedArray.recycle();
	    DefineFont(context);
	}
	
	public TextViewCustom(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);
	    _color = typedArray.getString(R.styleable.TextViewCustom_color);
	    _backgroundColor = typedArray.getString(R.styleable.TextViewCustom_backgroundColor);
	    _size = typedArray.getInt(R.styleable.TextViewCustom_size, Utilities.GetDimension(14));
	    _text = typedArray.getString(R.styleable.TextViewCustom_text);
	    _family = typedArray.getString(R.styleable.TextViewCustom_family);
	    typedArray.recycle();
	    DefineFont(context);
	}
	
	/**
	 * Applies nothing; the fields stay null or zero until the public DefineFont is called.
	 */
	public TextViewCustom(Context context)
	{
		super(context);
	}
	
	/**
	 * Replaces all five values, null ones included, then reapplies them.
	 */
	public void DefineFont(Context context, String colorRGB, String backgroundColor, int textSize, String text, String familyFont)
	{
		_color = colorRGB;
		_backgroundColor = backgroundColor;
		_size = textSize;
		_text = text;
		_family = familyFont;
		
		DefineFont(context);		
	}
	
	private void DefineFont(Context context)
	{
		// A null or empty color keeps the current text color; other values must be strings
		// Color.parseColor accepts, such as "#FF0000", or it throws.
		if (_color != null && !_color.equals(""))		
			setTextColor(Color.parseColor(_color));
		
		// Null or exactly "#0" gives a transparent background.
		if (_backgroundColor == null || _backgroundColor.equals("#0"))
			setBackgroundColor(Color.TRANSPARENT);
		else
			setBackgroundColor(Color.parseColor(_backgroundColor));		
	
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, _size);
		
		// The text is parsed as HTML, and null shows as empty.
		this.setText(Html.fromHtml(_text != null ? _text : ""));
		
	    this.setTypeface(TypeFaceProvider.getTypeFace(getContext(), _family));
	}
	

}
