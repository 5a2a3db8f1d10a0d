/*
 * Wraps a subscription so that one field reads as a fixed Text. Every other field, plus the item,
 * sequence, values and mode handed to the superclass, come from the source. The overridden field's
 * name is built once at class load, and getField compares each requested name with it.
 */
package com.soldanor.delivery.command;

import com.soldanor.buffer.Text;
import com.soldanor.dispatch.AbstractContextSubscription;
import com.soldanor.dispatch.AbstractSubscription;

/**
 * Subscription view that returns a given value for one field and delegates all the other fields to the source.
 */
class FieldOverrideView extends AbstractContextSubscription
{
	private static final String overrideName;

	// decoded at class load
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		while (index < chars.length) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 1;
				break;
			case 1:
				mask = 57;
				break;
			case 2:
				mask = 22;
				break;
			case 3:
				mask = 83;
				break;
			case 4:
				mask = 71;
				break;
			case 5:
				mask = 27;
				break;
			default:
				mask = 64;
				break;
			}
			// Each char is XORed with 82 combined with a mask that repeats every seven positions.
			chars[index] = (char) (chars[index] ^ (82 ^ mask));
			index++;
		}
		overrideName = new String(chars).intern();
	}

	private final AbstractSubscription source;

	private final Text override;

	public FieldOverrideView(AbstractSubscription source, Text override)
	{
		// The snapshot flag defaults to the source's own.
		this(source, override, source.isSnapshot());
	}

	public FieldOverrideView(final AbstractSubscription source, final Text override, final boolean snapshot)
	{
		super(source.getItem(), source.getSequence(), snapshot, source.getValues(), source.getMode());
		this.source = source;
		this.override = override;
	}

	/**
	 * Calls to setEnd have no effect on this view or on the source.
	 */
	@Override
	public void setEnd(final boolean end)
	{
	}
	
	@Override
	public Text getField(String fieldName)
	{
		// fieldName must not be null, since equals is called on it.
		if (fieldName.equals(overrideName))
			return override;

		return source.getField(fieldName);
	}
}
