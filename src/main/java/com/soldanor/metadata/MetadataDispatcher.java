/*
 * Builds, for one MetadataProvider instance, a table mapping each ProviderOperation index to the
 * reflective Method the provider's class exposes for it. It does this by matching each
 * @ProviderMethod-annotated method declared on AnnotatedProvider against the provider's public
 * methods with the same name and parameter types. Operations with a compatibility mode get extra
 * checks against the MetadataProvider interface declaration and the adapter base classes, and
 * conflicts are logged or raised as LoadException. After construction, callers query hasMethod,
 * getMethod or hasSameArgsFlag, or wrap the provider in a DispatcherMetadataView. Log and
 * exception texts come from decode, which unscrambles entries of a static string table and caches
 * them.
 */
package com.soldanor.metadata;

import com.soldanor.adapters.metadata.LiteralBasedProvider;
import com.soldanor.adapters.loader.LoadException;
import com.soldanor.init.DebugFlag;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderAdapter;
import com.soldanor.view.MetadataView;

import java.lang.reflect.Method;

public class MetadataDispatcher {

	/**
	 * Creates an empty dispatcher. Every query checks provider first, so hasMethod and
	 * hasSameArgsFlag return false and getMethod and createMetadataView return null, and the null
	 * arrays are never indexed.
	 */
	public MetadataDispatcher() {
		this.provider = null;
		this.methodTable = null;
		this.sameArgsFlags = null;
	}

	/**
	 * Fills methodTable and sameArgsFlags from reflection. It throws LoadException when the
	 * provider's methods conflict with the interface in a way that cannot be dispatched, and
	 * modeName appears only in those exception texts.
	 */
	public MetadataDispatcher(MetadataProvider provider, String modeName, Logger logger)
																				throws LoadException {
		this.provider = provider;

		// allocate methodTable
		int maxIndex = 0;
		// The arrays are sized by the largest operation index, not by the number of operations, so
		// indexes may be sparse; for example, indexes 0, 2 and 5 give arrays of length 6.
		for (ProviderOperation op : ProviderOperation.values()) {
			if (ProviderOperation.index(op) > maxIndex) {
				maxIndex = ProviderOperation.index(op);
			}
		}
		methodTable = new Method[maxIndex + 1];
		sameArgsFlags = new boolean[maxIndex + 1];

		// examine methods
		for (Method m : AnnotatedProvider.class.getDeclaredMethods()) {
			// getDeclaredMethods lists only methods declared directly on AnnotatedProvider, not
			// inherited ones, and only the annotated ones name an operation.
			ProviderMethod a = m.getAnnotation(ProviderMethod.class);
			if (a == null) {
				// not a provider method
				continue;
			}

			ProviderOperation op = a.operation();
			// The operation supplies the name, and the annotated method supplies the exact
			// parameter types the provider's method must have.
			String opString = ProviderOperation.methodName(op);

			// findMethod uses Class.getMethod, so it also finds public methods inherited from
			// MetadataProvider or the adapter classes; null means no public method has this
			// signature.
			Method implMethod = findMethod(opString, m.getParameterTypes(), provider, logger);

			// OLD_VERSION: the annotated signature is an older form of the operation. If the
			// provider has no such method, nothing is registered; otherwise its return type must
			// match exactly or loading fails.
			if (ProviderOperation.compatibilityMode(op) == CompatibilityMode.OLD_VERSION) {
				if (implMethod == null) {
					continue;
				}
				String errMessage = decode(10698, 30829) + opString + decode(10699, 20646)
						+ provider.getClass().getName();
				if (implMethod.getReturnType() != m.getReturnType()) {
					throw new LoadException(errMessage + decode(10710, -1547));
				}
				// Resolving to the interface's own declaration is fatal. Resolving to an adapter
				// class means the method is only the adapter's default, so it is skipped with a
				// debug message.
				if (isProviderMethod(implMethod)) {
					logger.error(decode(10709, 20797) + errMessage);
					throw new LoadException(decode(10701, 24924) + modeName);
				}
				if (isAdapterMethod(implMethod)) {
					logger.debug(errMessage + decode(10706, 31652));
					continue;
				}

				// look up the current interface method with the same name
				Method providerNotOverridenMethod = findProviderMethodByName(opString, logger);
				// These checks run only when assertions are enabled for AnnotatedProvider; see the
				// static initializer.
				if (!assertionsDisabled && providerNotOverridenMethod == null) {
					throw new AssertionError();
				}
				if (!assertionsDisabled && !isProviderMethod(providerNotOverridenMethod)) {
					throw new AssertionError();
				}
				if (!assertionsDisabled
						&& providerNotOverridenMethod.getReturnType() != implMethod.getReturnType()) {
					throw new AssertionError();
				}

				Method overrideMethod = findMethod(opString, providerNotOverridenMethod.getParameterTypes(), provider,	logger);
				// If the current signature resolves to the interface declaration, the old method
				// is registered with a warning. If it resolves to an adapter, nothing is
				// registered. If it is declared anywhere else, such as the provider class, loading
				// fails.
				if (overrideMethod != null) {
					// overriding method found
					if (isProviderMethod(overrideMethod)) {
						logger.warn(errMessage + decode(10690, -10775));
						methodTable[ProviderOperation.index(op)] = implMethod;
						continue;
					}
					if (isAdapterMethod(overrideMethod)) {
						logger.info(errMessage + decode(10708, 3697));
						continue;
					}
					logger.error(errMessage + decode(10700, -30191));
					throw new LoadException(decode(10717, -30335) + modeName);
				}
				// getMethod found no public method with the current signature, so the old method
				// is registered with a warning.
				logger.warn(errMessage + decode(10697, 13108));
				methodTable[ProviderOperation.index(op)] = implMethod;
				continue;
			}

			// OLD_VERSION_SAME_ARGS: the old and current forms share name and parameter types and
			// differ only in return type. The interface must declare that signature with a return
			// type different from the annotated one, or a LoadException is thrown.
			if (ProviderOperation.compatibilityMode(op) == CompatibilityMode.OLD_VERSION_SAME_ARGS) {
				// interface method with the same arguments
				Method providerInterfaceMethod = findDeclaredProviderMethod(opString, m.getParameterTypes(), logger);
				if (!assertionsDisabled && providerInterfaceMethod == null) {
					throw new AssertionError();
				}
				if (!assertionsDisabled && !isProviderMethod(providerInterfaceMethod)) {
					throw new AssertionError();
				}

				String errMessage = opString + decode(10691, -20132)
						+ provider.getClass().getName();
				if (providerInterfaceMethod.getReturnType() == m.getReturnType()) {
					throw new LoadException(decode(10715, -13312) + errMessage);
				}

				// The code assumes getMethod finds this signature because the interface declares
				// it.
				if (!assertionsDisabled && implMethod == null) {
					throw new AssertionError();
				}
				// The provider uses the current return type, so nothing goes into methodTable. The
				// flag is true only when the method is declared outside MetadataProvider and both
				// adapters; for example, a provider overriding it itself gets true, and one
				// inheriting the adapter's method gets false.
				if (implMethod.getReturnType() == providerInterfaceMethod.getReturnType()) {
					// set only when the provider itself implements the method
					sameArgsFlags[ProviderOperation.index(op)] = !isProviderMethod(implMethod)
							&& !isAdapterMethod(implMethod);
					continue;
				}
				// Otherwise the method must return exactly the annotated old type, and that
				// old-typed method is registered with a warning. Any third return type fails the
				// load.
				if (implMethod.getReturnType() != m.getReturnType()) {
					throw new LoadException(decode(10712, 28666) + errMessage
							+ decode(10718, -22764));
				}
				if (!assertionsDisabled && isProviderMethod(implMethod)) {
					throw new AssertionError();
				}
				if (!assertionsDisabled && isAdapterMethod(implMethod)) {
					throw new AssertionError();
				}
				logger.warn(decode(10714, -24959) + errMessage + decode(10702, -9423));
				methodTable[ProviderOperation.index(op)] = implMethod;
				continue;
			}

			// For operations without a compatibility mode, a missing method is simply left
			// unregistered.
			if (implMethod == null) {
				continue;
			}
			if (!assertionsDisabled && isProviderMethod(implMethod)) {
				throw new AssertionError();
			}
			if (!assertionsDisabled && isAdapterMethod(implMethod)) {
				throw new AssertionError();
			}
			String errMessage = decode(10704, -21516) + opString + decode(10691, -20132)
					+ provider.getClass().getName();
			// isAssignableFrom allows covariant returns. For example, an annotated Object with an
			// implementation returning String is registered, while the reverse is only warned
			// about and left unregistered.
			if (m.getReturnType().isAssignableFrom(implMethod.getReturnType())) {
				logger.info(errMessage);
				methodTable[ProviderOperation.index(op)] = implMethod;
				continue;
			}
			// incompatible return type: the method is not registered
			logger.warn(errMessage + decode(10705, 28466));
		}

		if (DebugFlag.current() != null) {
			StringSupport.store(new String[5]);
		}
	}

	/**
	 * Returns the provider class's public method with this exact signature, or null. A missing
	 * method is silent, while other runtime exceptions or errors from reflection are logged and
	 * also give null, so the caller treats the method as not implemented.
	 */
	private static Method findMethod(String name, Class<?>[] argTypes, MetadataProvider provider, Logger logger) {
		Method meth = null;
		Class<?> cls = provider.getClass();
		try {
			meth = cls.getMethod(name, argTypes);
		} catch (NoSuchMethodException ex) {
			// not implemented by the provider
		} catch (RuntimeException | Error ex) {
			logger.warn(decode(10713, -25413)
					+ cls.getCanonicalName());
			logger.trace(decode(10703, -24833) + name);
		}

		return meth;
	}

	/**
	 * Scans only methods declared directly on MetadataProvider and expects exactly one with this
	 * name. With assertions off, a duplicate name leaves the last match in getDeclaredMethods
	 * order, which is unspecified, and no match returns null.
	 */
	private static Method findProviderMethodByName(String name, Logger logger) {
		Method result = null;
		for (Method meth : MetadataProvider.class.getDeclaredMethods()) {
			if (meth.getName().equals(name)) {
				if (result != null) {
					logger.error(decode(10707, 15148) + name);
					if (!assertionsDisabled) {
						throw new AssertionError();
					}
				}
				result = meth;
			}
		}
		if (result == null) {
			logger.error(decode(10716, 25037) + name);
			if (!assertionsDisabled) {
				throw new AssertionError();
			}
		}
		return result;
	}

	/**
	 * Exact-signature lookup on the interface itself. It returns null when the method is not found
	 * or reflection fails, and the first case also trips an assertion when assertions are on.
	 */
	private static Method findDeclaredProviderMethod(String name, Class<?>[] argTypes, Logger logger) {
		Method meth = null;
		try {
			meth = MetadataProvider.class
					.getDeclaredMethod(name, argTypes);
		} catch (NoSuchMethodException e1) {
			logger.error(decode(10719, -21204) + name);
			if (!assertionsDisabled) {
				throw new AssertionError();
			}
		} catch (RuntimeException | Error ex) {
			logger.warn(decode(10711, -23812)
					+ MetadataProvider.class.getCanonicalName());
			logger.trace(decode(10696, 14027) + name);
		}

		return meth;
	}

	/**
	 * True when the resolved method is the declaration on MetadataProvider itself rather than one
	 * in any class.
	 */
	private static boolean isProviderMethod(Method m) {
		return m.getDeclaringClass().equals(MetadataProvider.class);
	}

	/**
	 * Only the exact declaring class counts, so a method redeclared in a subclass of either
	 * adapter returns false.
	 */
	private static boolean isAdapterMethod(Method m) {
		Class<?> declaringClass = m.getDeclaringClass();
		return declaringClass.equals(MetadataProviderAdapter.class)
				|| declaringClass.equals(LiteralBasedProvider.class);
	}

	/**
	 * Only valid for OLD_VERSION_SAME_ARGS operations. It reports whether the provider itself
	 * implements the current-typed form, and is false for an empty dispatcher.
	 */
	public boolean hasSameArgsFlag(ProviderOperation op) {
		if (!assertionsDisabled
				&& ProviderOperation.compatibilityMode(op) != CompatibilityMode.OLD_VERSION_SAME_ARGS) {
			throw new AssertionError();
		}
		if (provider == null) {
			return false;
		}
		if (!assertionsDisabled && sameArgsFlags.length <= ProviderOperation.index(op)) {
			throw new AssertionError();
		}
		return sameArgsFlags[ProviderOperation.index(op)];
	}

	/**
	 * True only if the constructor registered a method for this operation's index.
	 */
	public boolean hasMethod(ProviderOperation op) {
		if (provider == null) {
			return false;
		}
		if (!assertionsDisabled && methodTable.length <= ProviderOperation.index(op)) {
			throw new AssertionError();
		}
		return methodTable[ProviderOperation.index(op)] != null;
	}

	/**
	 * Null both for an empty dispatcher and for an operation with no registered method.
	 */
	public Method getMethod(ProviderOperation op) {
		if (provider == null) {
			return null;
		}
		if (!assertionsDisabled && methodTable.length <= ProviderOperation.index(op)) {
			throw new AssertionError();
		}
		return methodTable[ProviderOperation.index(op)];
	}

	/**
	 * Maps an annotated method, such as one from AnnotatedProvider, to the provider method
	 * registered for its operation, or to null if it has no annotation.
	 */
	private Method getMethodForAnnotated(Method method) {
		ProviderMethod annotation = method.getAnnotation(ProviderMethod.class);
		if (annotation != null) {
			return getMethod(annotation.operation());
		} else {
			return null;
		}
	}

	/**
	 * The view pairs this dispatcher with a plain wrap of the provider.
	 */
	public MetadataView createMetadataView() {
		if (provider == null) {
			return null;
		} else {
			return new DispatcherMetadataView(this, MetadataView.wrap(provider));
		}
	}

	public MetadataProvider getProvider() {
		return provider;
	}

	private final MetadataProvider provider;
	/**
	 * Indexed by ProviderOperation.index; a null entry means no method was registered for that
	 * operation.
	 */
	private final Method[] methodTable;
	/**
	 * Same indexing as methodTable, and set only for OLD_VERSION_SAME_ARGS operations.
	 */
	private final boolean[] sameArgsFlags;

	/**
	 * Package-level access to getMethodForAnnotated for code outside this class.
	 */
	static Method getMethodOf(MetadataDispatcher d, Method m) {
    return d.getMethodForAnnotated(m);
  }

	/**
	 * Fixed once at class initialization from AnnotatedProvider's assertion status. When it is
	 * true, every assertion-style check in this class is skipped, so helpers may return null.
	 */
	static final boolean assertionsDisabled;

  /**
   * Holds up to 26 scrambled entries, indexed by the slot decode computes.
   */
  private static final String[] stringTable;
  /**
   * Lazily filled unscrambled forms, one per stringTable slot.
   */
  private static final String[] stringCache;

  static {
    // Splits a packed string into chunks. The first chunk is 15 chars, and each later chunk's
    // length is the char stored right after the previous chunk; pos starts at -1 and is
    // incremented each pass so it steps over that length char, meaning the first chunk covers 0 to
    // 14, its length char is at 15, and the next chunk starts at 16. A second packed part follows
    // with its own mask and starting length, and the loop ends when that part is used up.
    String[] table = new String[26];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 15;
    int pos = -1;
    int mask = 68;
    boolean secondPart = false;
    while (packedLength > 0) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int key;
        // The key cycles through seven values by position within the chunk; for example, k = 8
        // uses case 1.
        switch (k % 7) {
          case 0: key = 96; break;
          case 1: key = 77; break;
          case 2: key = 124; break;
          case 3: key = 105; break;
          case 4: key = 13; break;
          case 5: key = 41; break;
          default: key = 87;
        }
        chars[k] = (char) (chars[k] ^ (mask ^ key));
        k++;
      } while (k < chars.length);
      table[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        // the next chunk's length is stored right after the current chunk
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '1';
      pos = -1;
      mask = 8;
      secondPart = true;
    }
    stringTable = table;
    stringCache = new String[26];
    // desiredAssertionStatus reflects the -ea settings in force when this class is initialized.
    assertionsDisabled = !AnnotatedProvider.class.desiredAssertionStatus();
  }

	/**
	 * Returns the table entry unscrambled with the given seed and caches the result. The slot is
	 * id XOR 0x29da in 16 bits; for example, 10698 (0x29CA) gives slot 16, and an empty slot
	 * yields an empty string. The cache is keyed by slot only, so the first seed used for a slot
	 * fixes the text returned for it afterwards.
	 */
	private static String decode(int id, int seed) {
    int i = (id ^ 0x29da) & 0xffff;
    if (stringTable[i] == null) return "";
    if (stringCache[i] == null) {
      char[] h = stringTable[i].toCharArray();
      int base;
      // The low byte of the entry's first char picks a base value from this 256-entry table.
      switch (h[0] & 0xff) {
        case 0: base = 70; break;
        case 1: base = 30; break;
        case 2: base = 163; break;
        case 3: base = 25; break;
        case 4: base = 137; break;
        case 5: base = 237; break;
        case 6: base = 9; break;
        case 7: base = 66; break;
        case 8: base = 201; break;
        case 9: base = 116; break;
        case 10: base = 7; break;
        case 11: base = 154; break;
        case 12: base = 133; break;
        case 13: base = 194; break;
        case 14: base = 131; break;
        case 15: base = 180; break;
        case 16: base = 174; break;
        case 17: base = 134; break;
        case 18: base = 39; break;
        case 19: base = 20; break;
        case 20: base = 225; break;
        case 21: base = 76; break;
        case 22: base = 251; break;
        case 23: base = 215; break;
        case 24: base = 188; break;
        case 25: base = 6; break;
        case 26: base = 32; break;
        case 27: base = 78; break;
        case 28: base = 58; break;
        case 29: base = 24; break;
        case 30: base = 0; break;
        case 31: base = 177; break;
        case 32: base = 93; break;
        case 33: base = 232; break;
        case 34: base = 161; break;
        case 35: base = 113; break;
        case 36: base = 162; break;
        case 37: base = 122; break;
        case 38: base = 175; break;
        case 39: base = 148; break;
        case 40: base = 34; break;
        case 41: base = 198; break;
        case 42: base = 22; break;
        case 43: base = 243; break;
        case 44: base = 101; break;
        case 45: base = 231; break;
        case 46: base = 123; break;
        case 47: base = 236; break;
        case 48: base = 203; break;
        case 49: base = 185; break;
        case 50: base = 4; break;
        case 51: base = 63; break;
        case 52: base = 238; break;
        case 53: base = 27; break;
        case 54: base = 77; break;
        case 55: base = 130; break;
        case 56: base = 195; break;
        case 57: base = 222; break;
        case 58: base = 94; break;
        case 59: base = 186; break;
        case 60: base = 136; break;
        case 61: base = 28; break;
        case 62: base = 73; break;
        case 63: base = 47; break;
        case 64: base = 200; break;
        case 65: base = 37; break;
        case 66: base = 150; break;
        case 67: base = 147; break;
        case 68: base = 91; break;
        case 69: base = 199; break;
        case 70: base = 139; break;
        case 71: base = 157; break;
        case 72: base = 158; break;
        case 73: base = 85; break;
        case 74: base = 151; break;
        case 75: base = 2; break;
        case 76: base = 3; break;
        case 77: base = 181; break;
        case 78: base = 10; break;
        case 79: base = 65; break;
        case 80: base = 100; break;
        case 81: base = 208; break;
        case 82: base = 5; break;
        case 83: base = 132; break;
        case 84: base = 115; break;
        case 85: base = 111; break;
        case 86: base = 144; break;
        case 87: base = 235; break;
        case 88: base = 160; break;
        case 89: base = 80; break;
        case 90: base = 233; break;
        case 91: base = 67; break;
        case 92: base = 247; break;
        case 93: base = 124; break;
        case 94: base = 12; break;
        case 95: base = 204; break;
        case 96: base = 189; break;
        case 97: base = 53; break;
        case 98: base = 79; break;
        case 99: base = 97; break;
        case 100: base = 106; break;
        case 101: base = 84; break;
        case 102: base = 19; break;
        case 103: base = 92; break;
        case 104: base = 153; break;
        case 105: base = 42; break;
        case 106: base = 35; break;
        case 107: base = 228; break;
        case 108: base = 102; break;
        case 109: base = 183; break;
        case 110: base = 248; break;
        case 111: base = 192; break;
        case 112: base = 117; break;
        case 113: base = 135; break;
        case 114: base = 202; break;
        case 115: base = 167; break;
        case 116: base = 104; break;
        case 117: base = 51; break;
        case 118: base = 49; break;
        case 119: base = 155; break;
        case 120: base = 138; break;
        case 121: base = 15; break;
        case 122: base = 72; break;
        case 123: base = 255; break;
        case 124: base = 152; break;
        case 125: base = 16; break;
        case 126: base = 110; break;
        case 127: base = 13; break;
        case 128: base = 21; break;
        case 129: base = 114; break;
        case 130: base = 56; break;
        case 131: base = 223; break;
        case 132: base = 74; break;
        case 133: base = 209; break;
        case 134: base = 99; break;
        case 135: base = 108; break;
        case 136: base = 8; break;
        case 137: base = 216; break;
        case 138: base = 46; break;
        case 139: base = 143; break;
        case 140: base = 219; break;
        case 141: base = 23; break;
        case 142: base = 55; break;
        case 143: base = 107; break;
        case 144: base = 211; break;
        case 145: base = 96; break;
        case 146: base = 164; break;
        case 147: base = 118; break;
        case 148: base = 129; break;
        case 149: base = 165; break;
        case 150: base = 240; break;
        case 151: base = 254; break;
        case 152: base = 218; break;
        case 153: base = 90; break;
        case 154: base = 83; break;
        case 155: base = 68; break;
        case 156: base = 109; break;
        case 157: base = 57; break;
        case 158: base = 245; break;
        case 159: base = 89; break;
        case 160: base = 170; break;
        case 161: base = 178; break;
        case 162: base = 41; break;
        case 163: base = 127; break;
        case 164: base = 61; break;
        case 165: base = 168; break;
        case 166: base = 213; break;
        case 167: base = 69; break;
        case 168: base = 212; break;
        case 169: base = 86; break;
        case 170: base = 142; break;
        case 171: base = 206; break;
        case 172: base = 146; break;
        case 173: base = 182; break;
        case 174: base = 190; break;
        case 175: base = 82; break;
        case 176: base = 40; break;
        case 177: base = 17; break;
        case 178: base = 43; break;
        case 179: base = 171; break;
        case 180: base = 75; break;
        case 181: base = 31; break;
        case 182: base = 169; break;
        case 183: base = 64; break;
        case 184: base = 121; break;
        case 185: base = 52; break;
        case 186: base = 119; break;
        case 187: base = 176; break;
        case 188: base = 253; break;
        case 189: base = 184; break;
        case 190: base = 33; break;
        case 191: base = 38; break;
        case 192: base = 193; break;
        case 193: base = 191; break;
        case 194: base = 244; break;
        case 195: base = 120; break;
        case 196: base = 246; break;
        case 197: base = 156; break;
        case 198: base = 54; break;
        case 199: base = 36; break;
        case 200: base = 48; break;
        case 201: base = 105; break;
        case 202: base = 45; break;
        case 203: base = 179; break;
        case 204: base = 103; break;
        case 205: base = 81; break;
        case 206: base = 11; break;
        case 207: base = 214; break;
        case 208: base = 50; break;
        case 209: base = 220; break;
        case 210: base = 149; break;
        case 211: base = 196; break;
        case 212: base = 159; break;
        case 213: base = 141; break;
        case 214: base = 125; break;
        case 215: base = 187; break;
        case 216: base = 14; break;
        case 217: base = 98; break;
        case 218: base = 112; break;
        case 219: base = 87; break;
        case 220: base = 207; break;
        case 221: base = 173; break;
        case 222: base = 62; break;
        case 223: base = 249; break;
        case 224: base = 242; break;
        case 225: base = 128; break;
        case 226: base = 59; break;
        case 227: base = 227; break;
        case 228: base = 26; break;
        case 229: base = 229; break;
        case 230: base = 241; break;
        case 231: base = 88; break;
        case 232: base = 250; break;
        case 233: base = 145; break;
        case 234: base = 205; break;
        case 235: base = 1; break;
        case 236: base = 234; break;
        case 237: base = 44; break;
        case 238: base = 197; break;
        case 239: base = 221; break;
        case 240: base = 29; break;
        case 241: base = 140; break;
        case 242: base = 239; break;
        case 243: base = 166; break;
        case 244: base = 60; break;
        case 245: base = 217; break;
        case 246: base = 71; break;
        case 247: base = 95; break;
        case 248: base = 224; break;
        case 249: base = 126; break;
        case 250: base = 18; break;
        case 251: base = 210; break;
        case 252: base = 172; break;
        case 253: base = 252; break;
        case 254: base = 226; break;
        default: base = 230;
      }
      // The seed's low and high bytes, each reduced by base modulo 256, start two running keys.
      // For example, seed 30829 (0x786D) starts with 109 minus base and 120 minus base.
      int s1 = (seed & 0xff) - base;
      if (s1 < 0) s1 += 256;
      int s2 = ((seed & 0xffff) >>> 8) - base;
      if (s2 < 0) s2 += 256;
      // Even positions use s1 and odd positions use s2. After each char, its key is rotated right
      // by 3 within 8 bits and XORed with the char just produced, so every output char depends on
      // those before it.
      for (int l = 0; l < h.length; l++) {
        if (l % 2 == 0) {
          h[l] = (char) (h[l] ^ s1);
          s1 = ((s1 >>> 3 | s1 << 5) ^ h[l]) & 0xff;
        } else {
          h[l] = (char) (h[l] ^ s2);
          s2 = ((s2 >>> 3 | s2 << 5) ^ h[l]) & 0xff;
        }
      }
      // Interning lets repeated calls and equal texts share one String instance.
      stringCache[i] = new String(h).intern();
    }
    return stringCache[i];
  }
}
