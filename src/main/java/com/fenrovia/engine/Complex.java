/*
 * Immutable complex number with arithmetic and elementary functions. Every operation builds a new
 * instance from the real and imaginary parts. main prints a worked sample for a = 5+6i and b =
 * -3+4i.
 */
package com.fenrovia.engine;

class Complex
{
	Complex(double real, double imag)
	{
		this.real = real;
		this.imag = imag;
	}

	static Complex sum(Complex c1, Complex c2)
	{
		double real = c1.real + c2.real;
		double imag = c1.imag + c2.imag;
		return new Complex(real, imag);
	}

	static void main(String args[])
	{
		Complex a = new Complex(5.0, 6.0);
		Complex b = new Complex(-3.0, 4.0);
		System.out.println("a            = " + a);
		System.out.println("b            = " + b);
		System.out.println("Re(a)        = " + a.getReal());
		System.out.println("Im(a)        = " + a.getImag());
		System.out.println("b + a        = " + b.add(a));
		System.out.println("a - b        = " + a.subtract(b));
		System.out.println("a * b        = " + a.multiply(b));
		System.out.println("b * a        = " + b.multiply(a));
		System.out.println("a / b        = " + a.divide(b));
		System.out.println("(a / b) * b  = " + a.divide(b).multiply(b));
		System.out.println("conj(a)      = " + a.conjugate());
		System.out.println("|a|          = " + a.abs());
		System.out.println("tan(a)       = " + a.tan2());
	}

	/**
	 * Magnitude via Math.hypot, which avoids overflow when squaring large parts; for a = 5+6i it
	 * is sqrt(61), about 7.81.
	 */
	double abs()
	{
		return Math.hypot(real, imag);
	}

	Complex scale(double factor)
	{
		return new Complex(factor * real, factor * imag);
	}

	Complex add(Complex addend)
	{
		double real = this.real + addend.real;
		double imag = this.imag + addend.imag;
		return new Complex(real, imag);
	}

	double arg()
	{
		return Math.atan2(imag, real);
	}

	Complex subtract(Complex subtrahend)
	{
		double re = real - subtrahend.real;
		double im = imag - subtrahend.imag;
		return new Complex(re, im);
	}

	Complex conjugate()
	{
		return new Complex(real, -imag);
	}

	/**
	 * Uses (a+bi)(c+di) = (ac-bd) + (ad+bc)i; for a*b in main this gives -15-24 = -39 and 20-18 =
	 * 2, so -39 + 2i.
	 */
	Complex multiply(Complex factor)
	{
		double re = real * factor.real - imag * factor.imag;
		double im = real * factor.imag + imag * factor.real;
		return new Complex(re, im);
	}

	/**
	 * Divides the conjugate by the squared magnitude: for -3+4i the scale is 25, giving -0.12 -
	 * 0.16i. For zero, both parts come out NaN.
	 */
	Complex reciprocal()
	{
		double scale = real * real + imag * imag;
		double re = real / scale;
		double im = -imag / scale;
		return new Complex(re, im);
	}

	/**
	 * a/b is a times 1/b, so 5+6i divided by -3+4i becomes about 0.36 - 1.52i, up to rounding.
	 */
	Complex divide(Complex divisor)
	{
		return multiply(divisor.reciprocal());
	}

	double getReal()
	{
		return real;
	}

	double getImag()
	{
		return imag;
	}

	Complex exp()
	{
		return new Complex(Math.exp(real) * Math.cos(imag), Math.exp(real) * Math.sin(imag));
	}

	Complex sin()
	{
		return new Complex(Math.sin(real) * Math.cosh(imag), Math.cos(real) * Math.sinh(imag));
	}

	Complex cos()
	{
		return new Complex(Math.cos(real) * Math.cosh(imag), -Math.sin(real) * Math.sinh(imag));
	}

	/**
	 * Computes tan(z) as sin(z)/cos(z), using the product forms of sin and cos above.
	 */
	Complex tan2()
	{
		return sin().divide(cos());
	}

	/**
	 * Drops a zero part: 5+0i prints 5.0 and 0+6i prints 6.0i. A negative imaginary part is shown
	 * after a minus, as in 5.0 - 6.0i.
	 */
	public String toString()
	{
		if(imag == 0.0D)
			return real + "";
		return real != 0.0D ? imag >= 0.0D ? real + " + " + imag + "i" : real + " - " + -imag + "i" : imag + "i";
	}

	private final double real;
	private final double imag;
}
