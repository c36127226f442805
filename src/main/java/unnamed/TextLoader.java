/*
 * Loads UTF-8 text resources into shared state: loadTexts parses the title file into the app name
 * and menu items, then fetches help and about texts on a background thread, while loadDialogue
 * adds one dialogue to MainCanvas pages. Both read through readText, which returns null on
 * failure. MainCanvas.instance must exist first, since both write into it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TextLoader
{
	public static TextLoader instance;
	
	public ResourceStream s;
	
	private TextLoader()
	{
		instance = this;
	}
	
	/**
	 * The private constructor stores itself in instance, so the result of new needs no assignment.
	 */
	public static TextLoader getInstance()
	{
		if(instance == null)
			new TextLoader();
		
		return instance;
	}
	
	/**
	 * title.txt holds the app name on line one, an item count on line two and one menu item per
	 * following line.
	 */
	public final void loadTexts()
	{
		String text = null;
		
		try
		{
		    InputStream stream = this.getClass().getResourceAsStream("/out/title.txt");
		    text = readText(stream);
		    stream.close();
			try
			{
				int lastIndex = 0;
				int lastIndex1 = 0;
				lastIndex1 = text.indexOf("\n", 1);
				Resources.appName = text.substring(lastIndex, lastIndex1).trim();
				lastIndex = text.indexOf("\n", lastIndex1 + 1);
				String limit = text.substring(lastIndex1 + 1, lastIndex).trim();
				StringBuffer realLimit = new StringBuffer();
				// Each count character is shifted down by 1536 to an ASCII digit, so characters
				// 1585 and 1586 give "12".
				for(int i = 0; i < limit.length(); i++)
					realLimit.append((char)(limit.charAt(i) - 1536));
				
				int limitI = Integer.parseInt(realLimit.toString());
				
				// Two slots past the listed items hold the fixed entries set after the loop.
				MainCanvas.menuSize = limitI+2;
				MainCanvas.instance.menuItems = new String[limitI+2];
				
				for(int i = 0; i < limitI; i++)
				{
					// Once no newline follows, lastIndex stops moving, so each remaining item gets
					// the same tail of the file.
					if(text.indexOf("\n", lastIndex + 1) >0)
					{
						MainCanvas.instance.menuItems[i] = text.substring(lastIndex + 1, text.indexOf("\n", lastIndex + 1)).trim();
						lastIndex = text.indexOf("\n", lastIndex + 1);
					}
					else
						MainCanvas.instance.menuItems[i] = text.substring(lastIndex + 1, text.length()).trim();

					System.gc();
					Runtime.getRuntime().gc();
				}
				
				MainCanvas.instance.menuItems[limitI] = "\u00e7\u00df\u00df\u00daD\u00e6";
				MainCanvas.instance.menuItems[limitI+1] = "\u00a5S\u00df\u00e8\u00b7\u00daD\u00e6";
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		    
		    // A failure here ends the thread silently.
		    new Thread(new Runnable()
			{
				public final void run()
				{
					try
					{
					    InputStream stream = this.getClass().getResourceAsStream("/out/discl.txt");
					    Resources.helpText = readText(stream);
					    stream.close();
					    
					    stream = this.getClass().getResourceAsStream("/out/abt.txt");
					    Resources.aboutText = readText(stream);
					    stream.close();

					    System.gc();
						Runtime.getRuntime().gc();
				    }
					catch(Exception e) 
					{
						return;
					}
				}
			}).start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the dialogue text of the given chapter to the page list,
	 * starting a new list unless continuing chapter 1.
	 */
	public final void loadDialogue(int chapter, int diagNo)
	{
		if(chapter != 1 || diagNo == 1)
		MainCanvas.instance.pages = new Vector();
		
		try {
			// The name joins chapter and diagNo, so chapter 2, dialogue 1 reads /out/IDS_D21.txt.
			InputStream stream = this.getClass().getResourceAsStream("/out/IDS_D"+chapter+diagNo+".txt");
			String text = readText(stream);
			stream.close();
			
			MainCanvas.instance.pages.addElement(text);
		} catch (Exception e) {

			e.printStackTrace();
		}

		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Reads to the end in 512-byte chunks through the ResourceStream in s, then decodes as UTF-8;
	 * any Throwable gives null, and the caller closes the stream.
	 */
	private String readText(InputStream stream)
	{
		try
		{
			s = new ResourceStream(stream);
		    
		    int bufSize = 512;
		    
		    byte[] readBuffer = new byte[bufSize];
		    int bGot = 0;
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();

		    while ( (bGot = s.read(readBuffer, 0, readBuffer.length)) != -1)
		    	bos.write(readBuffer, 0, bGot);
		  
		    
		    byte buffer[] = bos.toByteArray();
		    	
			String text = new String(buffer, "UTF-8");
			s = null;
			
			return text;
		} 
		catch (Throwable e)
		{
			return null;
		}
		finally
		{
			System.gc();
			Runtime.getRuntime().gc();		
		}
	}
}
