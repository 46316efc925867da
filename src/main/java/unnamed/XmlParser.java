/*
 * Turns a markup string into a flat list of elements, each an ItemList holding a tag name and Item
 * attributes, with a character-level state machine. Text between tags is buffered but discarded at
 * the next '<'. Parts opening with <?, <! and <!-- are skipped. Each finished tag passes through
 * state 7, which stores the element unless it is named "tml" and starts a new one. Elements build
 * up over calls to parse, because nothing in this class empties the vector.
 */
package unnamed;

import java.util.Vector;

public final class XmlParser
{
	private volatile boolean parsing = false;
	private Vector elements = new Vector(30);
	
	public XmlParser() { }
	
	public final int getElementCount() { return elements.size(); }
	public final ItemList getElement(int index) { return (ItemList)elements.elementAt(index); }
	
	public final void parse(String input)
	{
		if(input == null) return;
		char[] chars = input.toCharArray();
		StringBuffer buffer = new StringBuffer();
		ItemList currentElement = new ItemList(this);
		Item currentAttr = null;
		char quoteChar = 0;
		boolean validDoctype = true;
		int state = 0;
		parsing = true;
		
		for(int i = 0; i < chars.length; i++)
		{
			switch(state)
			{
			case 0:
				switch(chars[i])
				{
				case 60: // '<'
					state = 1;
					if(buffer.length() > 0) buffer.delete(0, buffer.length());
					break;
				default:
					buffer.append(chars[i]);
					break;
				}
				break;
			case 1:
				// A letter, ':', '_' or a character in the listed ranges starts a tag name. Other
				// characters such as '/' are skipped, so a closing tag like </a> is stored as one
				// more element named a.
				if((chars[i] < 'a' || chars[i] > 'z') && (chars[i] < 'A' || chars[i] > 'Z') && chars[i] != 58 && chars[i] != 95 && (chars[i] < 192 || chars[i] > 214) && (chars[i] < 216 || chars[i] > 246) && (chars[i] < 248 || chars[i] > 255) && (chars[i] < 880 || chars[i] > 893) && (chars[i] < 895 || chars[i] > 8191) && (chars[i] < 8204 || chars[i] > 8205) && (chars[i] < 8304 || chars[i] > 8591) && (chars[i] < 11264 || chars[i] > 12271) && (chars[i] < 12289 || chars[i] > '\uD7FF') && (chars[i] < 63744 || chars[i] > 64975) && (chars[i] < 65008 || chars[i] > 65533))
				{
					switch(chars[i])
					{
					case 63: // '?'
						state = 8;
						break;

					case 33: // '!'
						state = 9;
						break;

					case 62: // '>'
						state = 7;
						i--;
						break;
					}
					break;
				}
				// Moves to state 2 and reads the same character again as the name's first
				// character.
				state = 2;
				i--;
				break;
			case 2:
				switch(chars[i])
				{
				default:
					buffer.append(chars[i]);
					break;
				case 47: // '/'
					// A '/' is dropped and adds nothing to the name.
					if(chars.length <= i + 1 || chars[i + 1] != '>');
					break;

				case 9: // '\t'
				case 10: // '\n'
				case 13: // '\r'
				case 32: // ' '
					state = 3;
					if(buffer.length() > 0)
					{
						currentElement.name = buffer.toString();
						buffer.delete(0, buffer.length());
					}
					break;

				case 62: // '>'
					state = 7;
					currentElement.name = buffer.toString();
					buffer.delete(0, buffer.length());
					break;
				}
				break;
			case 3:
				// Between attributes, whitespace is ignored. A name character starts an attribute
				// in state 4, which reads it again.
				if((chars[i] < 'a' || chars[i] > 'z') && (chars[i] < 'A' || chars[i] > 'Z') && chars[i] != 58 && chars[i] != 95 && (chars[i] < 192 || chars[i] > 214) && (chars[i] < 216 || chars[i] > 246) && (chars[i] < 248 || chars[i] > 255) && (chars[i] < 880 || chars[i] > 893) && (chars[i] < 895 || chars[i] > 8191) && (chars[i] < 8204 || chars[i] > 8205) && (chars[i] < 8304 || chars[i] > 8591) && (chars[i] < 11264 || chars[i] > 12271) && (chars[i] < 12289 || chars[i] > '\uD7FF') && (chars[i] < 63744 || chars[i] > 64975) && (chars[i] < 65008 || chars[i] > 65533))
				{
					switch(chars[i])
					{
					case 62: // '>'
						state = 7;
						i--;
						break;

					case 47: // '/'
						if(chars.length <= i + 1 || chars[i + 1] != '>');
						break;
					}
					break;
				}
				state = 4;
				i--;
				break;
			case 4:
				switch(chars[i])
				{
				case 61: // '='
					state = 5;
					if(buffer.length() > 0)
					{
						currentAttr = new Item(this, buffer.toString());
						buffer.delete(0, buffer.length());
					}
					break;
				case 9: // '\t'
				case 10: // '\n'
				case 13: // '\r'
				case 32: // ' '
				case 62: // '>'
					// A name without '=' is an attribute without a value, which is dropped; state 3
					// reads this character again, so '>' still ends the tag.
					state = 3;
					buffer.delete(0, buffer.length());
					i--;
					break;
				default:
					buffer.append(chars[i]);
					break;
				}
				break;
			case 5:
				switch(chars[i])
				{
				// In an unquoted value, spaces are kept: a=b c> gives "b c". A space before a
				// quote also stays, so a= "x" gives " x".
				case 34: // '"'
				case 39: // '\''
					quoteChar = chars[i];
					state = 6;
					break;

				case 47: // '/'
					if(chars.length <= i + 1 || chars[i + 1] != '>');
					break;

				case 62: // '>'
					state = 7;
					if(buffer.length() > 0)
					{
						currentAttr.value = buffer.toString();
						buffer.delete(0, buffer.length());
					}
					currentElement.addItem(currentAttr);
					i--;
					break;

				default:
					buffer.append(chars[i]);
					break;
				}
				break;
			case 6:
				if(chars[i] == quoteChar)
				{
					// After a closing quote the attribute is stored with its value, "" when empty,
					// and parsing returns to looking for attributes.
					state = 3;
					if(buffer.length() > 0)
					{
						currentAttr.value = buffer.toString();
						buffer.delete(0, buffer.length());
					} else
					{
						currentAttr.value = "";
					}
					currentElement.addItem(currentAttr);
					break;
				}
				buffer.append(chars[i]);
				break;
			case 7:
				// This state uses no character: the i-- returns the current one to state 0.
				if(!currentElement.name.equals("tml")) elements.addElement(currentElement);
				currentElement = new ItemList(this);
				state = 0;
				i--;
				break;
			case 8:
				if(chars[i] == '>')
				{
					state = 0;
				}
				break;
			case 9:
				if(chars[i] == '>')
				{
					state = 0;
					validDoctype = true;
					break;
				}
				// "--" straight after <! starts a comment. Any other character first clears
				// validDoctype, so the declaration simply ends at the next '>'.
				if(chars[i] == '-' && chars.length > i + 1 && chars[i + 1] == '-' && validDoctype)
				{
					state = 10;
					validDoctype = true;
					i++;
					break;
				}
				validDoctype = false;
				break;
			case 10:
				// Skips the whole "-->" and returns to text.
				if(chars[i] == '-' && chars.length > i + 2 && chars[i + 1] == '-' && chars[i + 2] == '>')
				{
					state = 0;
					i += 2;
				}
				break;
			}
		}

	}
}
