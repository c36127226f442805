/*
 * Renders text onto an LCDUI Graphics one pixel at a time from two fonts, each loaded from a
 * resource holding a glyph-width table, optional bearing and advance tables, and a 1-bit BMP strip
 * with all glyphs side by side. The static draw methods set bold, fetch the shared instance and
 * call alignAndDraw, which shifts the origin by the anchor and calls drawText; measureString
 * computes widths from the same tables. Characters 1536..2047, and every character while
 * forceEnFont is set, go through enFont, others through hiFont. Drawing normally clears bold and
 * forceEnFont, so they apply to one string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font renderer drawing text pixel by pixel from two glyph sets
 * loaded from resources.
 */
public final class BitmapFont
{
	/**
	 * A BMP file header is 54 bytes and a two-entry palette 8 more, so glyph pixels start 62 bytes
	 * into glyphData.
	 */
	public byte 	bmpHeaderSize = 54, paletteSize = 8;
	
	/**
	 * Each loadFont call overwrites both; glyphBase is 62 for either font, and headerSize keeps
	 * the last loaded font's value.
	 */
	public int 	headerSize = 0, 
			glyphBase = 0;
	
	public static BitmapFont instance;
	
	public FontData hiFont, enFont;
	
	/**
	 * Static, so it affects the next string drawn; alignAndDraw and drawText clear it afterwards.
	 */
	private static boolean bold;
	/**
	 * When set, every character is drawn and measured with enFont at index char - 32.
	 */
	public boolean forceEnFont;
	
	private static final void setBold(boolean isBold)
	{
		bold = isBold;	
	}
	
	/**
	 * Creates the instance lazily, which loads both font resources on first use.
	 */
	public static BitmapFont getInstance()
	{
		if(instance == null)
			instance = new BitmapFont();
		
		return instance;
	}
	
	public BitmapFont()
	{
		instance = this;
		
		hiFont = new FontData("/HI.fnt");
		enFont = new FontData("/EN.fnt");
	}
	
	/**
	 * offsets[i] is glyph i's first pixel column in the strip, so glyph i is offsets[i+1] -
	 * offsets[i] columns wide.
	 */
	private class FontData
	{
		public byte glyphData[];
		public int offsets[], width, height, bytesPerRow;
		public byte leftBearing [], advance [];
		public String fileName;
		
		public FontData(String s)
		{
			fileName = s;
			// Loading runs in the constructor; if the resource is missing the tables stay null.
			loadFont(this);
		}
	}
	
	private void loadFont(FontData font)
	{
		InputStream stream = null;		
		try
		{
			String toLoad = font.fileName;
		    stream = getClass().getResourceAsStream(toLoad);
		    
		    if(stream == null)
		    {
		    	System.out.println("Font Not Found "+toLoad);
		    	return;
		    }
		    
		    int bufSize = 512;
		    byte[] readBuffer = new byte[bufSize];
		    int bGot = 0;
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		    while ((bGot = stream.read(readBuffer)) != -1)
		    	bos.write(readBuffer, 0, bGot);
		    
		    byte buffer[] = bos.toByteArray();
		    bos.close();
		    	
			if( buffer != null ) 
			{
				font.offsets = new int[ 225 ];
				font.offsets[ 0 ] = 0;
				// offsets[i] sums the widths of glyphs 0..i-1; widths 5 and 7 give offsets 0, 5,
				// 12.
				for(int i = 1, c = 224; i < c; i++)
					font.offsets[ i ] = font.offsets[ i - 1 ] + buffer[ i-1 ];
				
				// The EN resource has no bearing or advance tables, so both lengths and the skip
				// are zero and its BMP starts at byte 225; other fonts start at 675.
				int width = 225, offset = 225;		
				if(font.fileName.indexOf("EN")>-1)
					offset = width=0;
			  
				font.leftBearing = new byte[width];
				System.arraycopy(buffer, 225, font.leftBearing, 0, width );
				
				width = 225;
				if(font.fileName.indexOf("EN")>-1)
					width=0;
			  
				font.advance = new byte[width];
				System.arraycopy(buffer, 225+offset, font.advance, 0, width );
				
				headerSize = 225 + width + offset;
				
				font.glyphData = new byte[ buffer.length - headerSize ];
				System.arraycopy(buffer, headerSize, font.glyphData, 0, font.glyphData.length );
				
				// The BMP width and height are read little-endian from header bytes 18..19 and
				// 22..23.
				font.width = ( font.glyphData[ 18 ] & 0xFF ) + ( ( font.glyphData[ 19 ] & 0xFF ) << 8 );
				font.height = ( font.glyphData[ 22 ] & 0xFF ) + ( ( font.glyphData[ 23 ] & 0xFF ) << 8 );
				glyphBase = bmpHeaderSize + paletteSize;
				// BMP rows are padded to four bytes: a 100-pixel strip needs 13 bytes, padded to
				// 16.
				width = font.width / 8;
				
				if( width * 8 < font.width )
					width++;
				
				while( width % 4 != 0 )
					width++;
				
				font.bytesPerRow = width;
				// Closes the last glyph at the strip's right edge.
				font.offsets[ 224 ] = font.width;					
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(" IOException in  "+e);
			return;
		}
		finally
		{
			 try {
				 if(stream!=null)
					 stream.close();
			 }
			 catch (Exception ignore) {}
		}
	}
	
	private void drawText( String text, int x, int y, Graphics g ) 
	{
		if(text == null)
		{
			forceEnFont = false;
			return;
		}
		
		int i;
		for(int glyphIndex, glyphWidth, indx = 0; indx < text.length(); indx++) 
		{
			try
			{
			    // Glyph indexes start at space, so 'A' (65) is index 33.
			    glyphIndex = text.charAt(indx) - 32;
			    FontData currentFont = hiFont;
			    
			    if( !isArabic(text.charAt(indx)) && !forceEnFont)
			    	x += hiFont.leftBearing[glyphIndex];
			    else
			    {
			    	currentFont = enFont;
			    	// Characters 1537..1791 index enFont from 1568, so 1600 maps to 32; other
			    	// enFont characters keep char - 32.
			    	if(text.charAt(indx)>1536 && text.charAt(indx)<1792 && !forceEnFont)
			    		glyphIndex = text.charAt(indx) - 1536 - 32;
			    }
			    
			    glyphWidth = currentFont.offsets[ glyphIndex + 1 ] - currentFont.offsets[ glyphIndex ];
			    
			    try {
				    for( i = 0; i < currentFont.height; i++ ) 
				    {
				        for( int j = 0; j < glyphWidth; j++ ) 
				        {
				            // The byte holding pixel column c = j + offsets[glyphIndex] is c / 8
				            // within its row. Rows are stored bottom-up, hence height - i - 1. For
				            // c = 13: (13 + 8 - 5) / 8 - 1 = 1.
				            int offset = glyphBase + ( currentFont.bytesPerRow * ( currentFont.height - i - 1 ) +
				                         ( ( j + currentFont.offsets[ glyphIndex ] + 8 - ( ( j + currentFont.offsets[ glyphIndex ] ) % 8 ) ) / 8 ) - 1 );
				            int data = currentFont.glyphData[ offset ];
				            // Bits are read most significant first: column 13 has mask 7 - 5 = 2.
				            int mask = 7 - ( ( j + currentFont.offsets[ glyphIndex ] ) % 8 );
				            
				            // An all-zero byte skips to its last bit and the loop increment
				            // reaches the next byte; from column 13, j grows by 2 + 1 to column
				            // 16.
				            if( data == 0 )
				            	j += mask;
				            else if( ( data & ( 1 << mask ) ) != 0 )
				            {
				                g.drawLine(x + j, y + i, x + j, y + i);
				                
				                // Bold doubles each pixel one column right, so the pen moves one
				                // extra pixel per non-space glyph below.
				                if(bold)
				                    g.drawLine(x + j + 1, y + i, x + j + 1, y + i);
				            }
				        }
				    }
				    
				    // hiFont uses its stored advance; enFont advances by glyph width plus one gap
				    // pixel except after a space.
				    if(currentFont == hiFont)
				    	x += hiFont.advance[glyphIndex];
				    else
				    {
					    x += glyphWidth;
					    if(text.charAt(indx)!=' ')
				    		++x;		 
				    }
				    
				    if(bold&&text.charAt(indx)!=' ')
				    	++x;
				    
				} 
			    catch(Exception e) 
			    {
					e.printStackTrace();				
					// An error inside the pixel loop ends the whole string.
					return;
				}
			    
			    // Drawing stops once the pen passes the clip's right edge; only the right edge
			    // is checked.
			    if(x >= g.getClipX() + g.getClipWidth())
			    	break;
			}
			catch(Exception e) 
			{
				// An error outside the pixel loop, such as a character below space, skips only
				// that character.
				e.printStackTrace();
			}
			
		}
		forceEnFont = false;
		setBold(false);
	}
	
	public final int charWidth(char ch)
	{
		return stringWidth(String.valueOf(ch));
	}
	
	private static boolean isArabic(char c)
	{
		if(c>=1536&&c<=2047)
			return true;
		
		return false;
	}
	
	/**
	 * Vertical anchors shift by this height, the taller of the two fonts.
	 */
	public final int getMaxHeight()
	{
		if(hiFont.height>enFont.height)
			return hiFont.height;
		
		return enFont.height;
	}
	
	public final int stringWidth(String text)
	{
		return measureString(text, false);
	}
	
	/**
	 * hiFont glyphs count advance plus left bearing; enFont glyphs count glyph width plus one,
	 * except index 0. The bold extra pixel is not counted; chkWordWrap adds one pixel per
	 * character.
	 */
	public final int measureString(String text, boolean chkWordWrap)
	{
		if(text == null)
			return 0;
		
		int totalWidth = 0,
		glyphIndex, 
		thisWidth = 0;
		
		for(int i = 0; i < text.length(); i++)
		{
			try
			{
				glyphIndex = text.charAt(i) - 32;
				if(!isArabic(text.charAt(i))&&!forceEnFont) 
					thisWidth = (hiFont.advance[glyphIndex]+hiFont.leftBearing[glyphIndex]);
				else
				{
					if(!forceEnFont)
						glyphIndex = text.charAt(i) - 1536 - 32;				
					
					thisWidth = enFont.offsets[glyphIndex + 1] - enFont.offsets[glyphIndex];
					if(glyphIndex!=0)
						++thisWidth;
				}
			}
			catch(Exception e) 
			{
				// drawText skips a character it has no glyph for, so it adds no width.
				thisWidth = 0;
				e.printStackTrace();
			}
			
			totalWidth += thisWidth;
		}
		
		if(chkWordWrap)
			totalWidth += text.length();
			
		return totalWidth;
	}
	
	/**
	 * Moves (x, y) from the anchor point to the top-left using MIDP Graphics anchor sums (HCENTER
	 * 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32). Unlisted anchors, including BASELINE
	 * ones, return without drawing and leave bold set.
	 */
	private void alignAndDraw(Graphics g, String text, int x, int y, int anchor, boolean consume)
	{	
		switch( anchor ) 
		{
			case 0:
			case 20:
			break;
	
			case 10:
				x = x - stringWidth(text);
				y = y - (getMaxHeight() / 2);
			break;
			
	        case 24:
	            x = x - stringWidth(text);
	        break;
	
			case 3:
				x = x - stringWidth(text)/2;
				y = y - (getMaxHeight() / 2);
				
				// Bold glyphs are one pixel wider than stringWidth counts, so half the length is
				// taken off to stay centered.
				if(bold)
					x -= text.length()/2;
	        break;
	        
			case 17:
				x = x - stringWidth(text)/2;
				
				if(bold)
					x -= text.length()/2;
	        break;			
	
			case 40:
				x = x - stringWidth(text);
				y = y - getMaxHeight();
	        break;
	        
			case 6:
				y = y - (getMaxHeight()/2);
	        break;
	        
	        case 33:
				x = x - stringWidth(text)/2;
				y = y - getMaxHeight();
				
				if(bold)
					x -= text.length()/2;
	        break;	        
	        
			case 36:
				y = y - getMaxHeight();
	        break;
			
			default:
				return;
	    }
		
		if(consume)
			drawText(text,x,y,g);		
		
		// Cleared even when consume is false.
		bold = false;
	}
	
	public static void draw(Graphics g, String s, int x, int y, int anchor, boolean bold)
	{
		setBold(bold);
		BitmapFont bf = getInstance();
		bf.alignAndDraw(g , s , x , y , anchor, true);
	}
	
	/**
	 * Uses the current bold state, which each drawn string clears.
	 */
	public static void draw(Graphics g, String s, int x, int y, int anchor)
	{
		BitmapFont bf = getInstance();
		bf.alignAndDraw(g , s , x , y , anchor, true);
	}
}
