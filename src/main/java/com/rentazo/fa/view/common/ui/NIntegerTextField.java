/*
 * Integer-only version of NNumberTextField: the constructors pass text, column counts and int
 * bounds to the superclass, and createDocumentFilter supplies a filter that parses with
 * Integer.parseInt and reports the int range as the absolute limits.
 */
package com.rentazo.fa.view.common.ui;

	/**
	 * A text field that can be used to enter integers.
	 */
	public class NIntegerTextField extends NNumberTextField {
		public NIntegerTextField()
        {
            super();
        }

        public NIntegerTextField(int min, int max)
        {
            // The bounds are boxed with Integer.valueOf, so the superclass receives Number
            // objects.
            super(Integer.valueOf(min), Integer.valueOf(max));
        }

		   public NIntegerTextField(String text)
		    {
		        super(text);
		    }

            public NIntegerTextField(String text, int min, int max)
            {
                super(text, Integer.valueOf(min), Integer.valueOf(max));
            }

            public NIntegerTextField(int columns)
            {
                super(columns);
            }

            public NIntegerTextField(int columns, int min, int max)
            {
                super(columns, Integer.valueOf(min), Integer.valueOf(max));
            }

            /* (non-Javadoc)
             * @see com.rentazo.fa.view.common.ui.NNumberTextField#createDocumentFilter()
             */
            @Override
            protected NNumberDocumentFilter createDocumentFilter() {
                // IntegerDocumentFilter is an inner class, so each filter belongs to the field
                // instance that created it.
                NIntegerTextField.IntegerDocumentFilter filter = new NIntegerTextField.IntegerDocumentFilter();
                return filter;
            }

            /**
             * A number document filter that parses its values as integers.
             */
            public class IntegerDocumentFilter extends NNumberDocumentFilter {
                /* (non-Javadoc)
                 * @see com.rentazo.fa.view.common.ui.NNumberTextField.NNumberDocumentFilter#getAbsoluteMax()
                 */
                @Override
                public Number getAbsoluteMax() {
                    // The absolute limits are the full int range, whatever min and max the
                    // constructor received.
                    return Integer.MAX_VALUE;
                }

                /* (non-Javadoc)
                 * @see com.rentazo.fa.view.common.ui.NNumberTextField.NNumberDocumentFilter#getAbsoluteMin()
                 */
                @Override
                public Number getAbsoluteMin() {
                    return Integer.MIN_VALUE;
                }

                /* (non-Javadoc)
                 * @see com.rentazo.fa.view.common.ui.NNumberTextField.NNumberDocumentFilter#parse(java.lang.String)
                 */
                @Override
                public double parse(String value) throws NumberFormatException
                {
                    // Integer.parseInt throws NumberFormatException for text such as "1.5" or
                    // "2147483648", which is beyond the int range; a valid result is widened to
                    // double to fit the superclass signature.
                    return Integer.parseInt(value);
                }

            }
	}
