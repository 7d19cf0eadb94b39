/*
 * Renders a short string as a PNG image: plain input, or input prefixed with a currency sign when
 * the category is exactly "RMB". Setters fill shared instance fields (height, colours, font, gap,
 * interference). generateImage chooses a preparation method that sets str, length and extraWidth,
 * then buildImage derives the width, draws each character, crosses it with background-coloured
 * line segments and encodes the result. getCheckCode returns the text from the most recent build,
 * so it is null until one has completed.
 */
package com.netease.is.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import org.apache.log4j.Logger;

public class Digits2Image {
	private final static Logger logger = Logger.getLogger(Digits2Image.class);
	private int width    = 80;
	private int height    = 40;
	private int imageType = BufferedImage.TYPE_INT_RGB;
	private Color bg    = new Color(0xFF, 0xFF, 0xFF);
	private Color fg    = new Color(0xF3, 0x22, 0x0A);
	/**
	 * A non-positive size means unset, and buildImage then uses 110% of the height.
	 */
	private int fontSize = -1;
	private String font  ="宋体";

	private int extraWidth = 4;
	private int flag=0;
	private String checkCode;
	private Random random=new Random();
	private int charGap=0;	
	private String category="Normal";         
	private int length = 0;
	private String str;
	private int fontShape = Font.PLAIN;
	private int interference=2;
	
	/**
	 * A non-zero flag makes buildImage also write a copy of each image to a file.
	 */
	Digits2Image(int flag, String category){
		this.flag = flag;
		this.category = category;
	}
	
	public Digits2Image(String category){
		// Null becomes empty, so generateImage takes the non-price branch.
		if (category == null) category = "";
		this.category=category;
	}
	
	public Digits2Image() {
		
	}
    
    public void setFont(String font,int fontSize){
        // Caps the size at 110% of the height at call time, e.g. height 40 caps it at 44; a later
        // setHeight does not re-apply the cap.
        if(fontSize>(int)(this.height*1.1))
        	fontSize=(int)(this.height*1.1);
        this.fontSize = fontSize;
		if (font!=null)
			this.font=font;
	}
 
	public void setBkColor(int c){
		if (c<=0xFFFFFF && c>0){
			int r= c>>16;
			r= (r>255)? 255:r;
			
			int g=(c-(r<<16))>>8;
			int b=(c-(r<<16))-(g<<8);

			// Unpacks 0xRRGGBB into channels, e.g. 0x3366CC gives r=0x33, g=0x66, b=0xCC. Values
			// outside 0x000001 to 0xFFFFFF leave the colour unchanged.
			bg=new Color(r,g,b);
		}
	}
	
	public void setFrColor(int c){
		if (c<=0xFFFFFF && c>0){
			int r= c>>16;
			r= (r>255)? 255:r;
			
			// A value of 0 fails the range test, so the colour stays as it was.
			int g=(c-(r<<16))>>8;
			int b=(c-(r<<16))-(g<<8);

			fg=new Color(r,g,b);
		}
	}

	public String getCheckCode(){
		return this.checkCode;
	}

	public void setFontShape(int fs){
		// Accepts only 0 to 2, the values of Font.PLAIN, BOLD and ITALIC; the combined bold-italic
		// value 3 is ignored.
		if(fs>=0&&fs<=2){
			this.fontShape = fs;
		}
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		// Clamps the height to 5..5000.
		height=(height<5)? 5:height;
		height=(height>5000)? 5000:height;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}	
	public void setGap(int gap){
		// Clamps to -10..10; each unit changes the per-character step factor (1.2) by 1/30.
		gap=(gap>10)? 10:gap;
		gap=(gap<-10)? -10:gap;
		this.charGap=gap;
	}
	public int getGap(){
		return this.charGap;
	}
	public void setWidth(int width) {
		// buildImage recomputes the width, so this value is replaced on every build.
		this.width = width;
	}
	public int getImageType() {
		return imageType;
	}
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	public void setInterference(int level){
		// Clamps to 0..10; at 0 every segment collapses to a point, and at 2 the endpoints stay as
		// generated.
		level=(level>10)?10:level;
		level=(level<0)?0:level;
		this.interference=level;
	}
	
	/**
	 * 
	 * @param inputstring input  only digital and . string
	 */
	public ByteArrayInputStream generateImage(String inputstring){
		if (category.equals("RMB")){
			preparePriceString(inputstring);
		}
		else{
			prepareString(inputstring);
		}
		return buildImage();
	}	
	/*generate RMB string according to the input string*/
	private void preparePriceString(String price){
	    // The prefix adds two characters to length.
	    str = "￥ "+price;
		length = str.length();
		extraWidth = 0;
	}
	/*generate string according to the input string*/
	private void prepareString(String digits){
		if(digits==null) digits = "";
	    str = digits;
		length = str.length();
		extraWidth=0;
	}
	
	/* generate image according to a string*/
	private ByteArrayInputStream buildImage(){
		// Empty input yields a null stream and leaves checkCode unchanged.
		if(length<=0)
			return null;
		if(this.fontSize<=0)
			fontSize=(int)(this.height*1.1);
	    int j=0;
		// Counts dots, since each one narrows the image by a quarter of the font size.
		for (int i = 0;i<length+extraWidth;i++){
			if(str.charAt(i)=='.') j++;
		}
		// Example: height 40, default font size 44, gap 0, four characters, no dots:
		// 40*0.425*1.2*4 = 81.6, plus 4, minus integer (40-44)/2 = -2, gives 87.6, truncated to
		// 87.
		this.width=(int)((this.height * 0.425*  (1.2+(double)this.charGap/30)  * (length+extraWidth)) + 4-(this.height-this.fontSize)/2 -this.fontSize*0.25*j);
		BufferedImage image = new BufferedImage(width, height, imageType);
		Graphics g = image.getGraphics();
		Graphics2D g2d = (Graphics2D)g;
		g.setColor(bg);
		g.fillRect(0,0,width,height);
		StringBuffer codeStr=new StringBuffer();
		g.setColor(fg);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,RenderingHints.VALUE_STROKE_DEFAULT);
	    int dotcnt=0;
		for (int i = 0; i < length+extraWidth; i++){
			if(i==0 && category.equals("RMB")){
				g.setFont(new Font("宋体", this.fontShape, this.fontSize));
			}else{
				g.setFont(new Font(font, this.fontShape, this.fontSize));
			}
			// If the font name holds characters that encode to several bytes, the first character
			// is drawn in the configured font even in RMB mode.
			if(i==0 && font.getBytes().length!=font.length()){
				g.setFont(new Font(this.font, this.fontShape, this.fontSize)); 
			}
			char ch=str.charAt(i);
			codeStr.append(ch);
			// Each step uses factor 0.415 and every earlier dot pulls back a quarter font size;
			// the baseline sits at 90% of the height less half the excess.
			g.drawString(String.valueOf(ch), (int)((this.height*0.415*(1.2+(double)this.charGap/30)*i+2)- this.fontSize*0.25 *dotcnt),(int)((this.height-(this.height-this.fontSize)/ 2)*0.9));
			if(str.charAt(i)=='.') dotcnt++;    
		}
		// Segments in the background colour cut gaps through the glyphs.
		g.setColor(bg);
		// Thickness and spacing scale with the square root of the height, at least 2; height 40
		// gives about 6.32, stroke 1.58, step 12.
		double dia=Math.sqrt(this.height);
		dia=dia>2?dia:2;
		
		int startX=1;
		// Skips about two characters' width so the prefix stays uncut.
		if (category.equals("RMB")) startX=2*width/length;//in RMB mode skip the currency prefix
		for (int i=startX;i<this.width-11;){
			   int a1=random.nextInt(8);
			   int b1=random.nextInt(3);
			   int a2=random.nextInt(8);
			   int b2=random.nextInt(3);
			   int y1=(int)(this.height*0.25*Math.cos(i*3.1416/(this.width/4)+a1*b1*3.14)+this.height*0.1*Math.cos(i*3.1416/(this.width/4+a2))+this.height/2);
			   int y2=(int)(this.height*0.4*Math.cos((i+20)*3.1416/(this.width/4)+a2*b2*3.14)+this.height*0.2*Math.cos((i+20)*3.1416/(this.width/6+a2))+this.height/2);
			   int x1=i+b1;	   							
			   int x2=i+b2+(int)dia*3;
			   // Scales the segment from its start point by interference/2.
			   y2=(int)(y1+interference*(y2-y1)/2.0);			   
			   x2=(int)(x1+interference*(x2-x1)/2.0);
			   BasicStroke bs = new BasicStroke((float)dia/4.0f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
			   
			   Line2D line = new Line2D.Double(x1,y1,x2,y2);
		       g2d.setStroke(bs);
		       g2d.draw(line);
			   i=(int)(i+dia*2);
		}
		this.checkCode=codeStr.toString();
		
		g.dispose();
		ByteArrayInputStream bais = null;
		ImageOutputStream iout = null;
		ByteArrayOutputStream baos =null;
        try {
                baos = new ByteArrayOutputStream(); 
    			iout= ImageIO.createImageOutputStream(baos);
    			ImageIO.write(image, "png",iout);
    			// The copy's name uses a random number from 50 to 67.
    			if (flag!=0){
    					int na=random.nextInt(18)+50;
    					ImageIO.write(image, "png",new File("c:\\"+na+"price.png"));	
    			}	
    			// On any failure the error is logged and null is returned.
    			bais = new ByteArrayInputStream(baos.toByteArray());			
        } catch (Throwable e) {
       	logger.error("",e);
        }finally {
			// Errors while closing or flushing are ignored.
			if(iout != null) {
				try {
					iout.close();
				} catch (Exception e) {
					;
				}
			} 
			if(baos != null){
				try {
					baos.close();
				} catch (Exception e) {
					;
				}
			}
			if(image != null){
				try {
					image.flush();
				} catch (Exception e) {
					;
				}
			}
		}
		return bais;
	}
}
