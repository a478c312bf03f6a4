package oracle.ord.media.annotator.annotations;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.ord.media.annotator.descriptors.AttributeDesc;

/**
 * Pairs a value with its AttributeDesc. A null value is stored as a NullValue, which prints as an
 * empty string.
 */
public class Attribute {

  /**
   * NullValue is an inner, non-static class, so each instance holds a reference to its enclosing
   * Attribute.
   */
  public class NullValue
  {
    public String toString()
    {
      return "";
    }
  }

  AttributeDesc m_attrDesc;
  /**
   * Because of this default, getValue never returns null.
   */
  Object m_oValue = new NullValue();

  public Attribute(AttributeDesc ad, Object v)
  {
    if( v != null ){
      m_oValue = v;
    }
    m_attrDesc = ad;
  }

  public Object getValue() 
  {
    // When the type is java.util.Date and a pattern is defined, getValue returns a formatted
    // String instead of the stored Date; a NullValue is returned as it is.
    String patternStr = m_attrDesc.getProperty("AttributeTypePattern");
    if( patternStr == null ){
      return m_oValue;
    }
    
    String attrType = m_attrDesc.getProperty("AttributeType");
    Object res = m_oValue;
    
    if( attrType.equals("java.util.Date") && m_oValue instanceof Date ){
      SimpleDateFormat formatter = new SimpleDateFormat( patternStr );
      res = formatter.format( (Date)m_oValue );
    }

    return res;
  }


  /**
   * defaultValueOf
   *   Returns the default value of this attribute as defined by 'AttributeDefaultValue'
   * @param attrDesc       Attribute Descriptor
   * @return an Object of the defaultValue.
   */
  public static Object defaultValueOf( AttributeDesc attrDesc ) throws AnnotationException 
  {
    String sDefValue = attrDesc.getProperty("AttributeDefaultValue");
    // Returning null tells the caller that no default exists, which differs from a conversion
    // error.
    if( sDefValue == null ){ //no default value specified
      return null;
    }
    return Attribute.valueOf( attrDesc, sDefValue );
  }

  /**
   * valueOf
   *   Returns an object for the string value representation of the attribute type.
   * @param attrDesc       Attribute Descriptor
   * @param value          The value as a String
   * @return an Object of the value object.
   */
  public static Object valueOf( AttributeDesc attrDesc, String value )
         throws AnnotationException 
  {
    Object convValue = null;
    String sAttType = attrDesc.getProperty("AttributeType");
    String errMsg = null;

    try{
      Class JavaClass = Class.forName( sAttType );
      Class AttrTypeClass = Class.forName( "oracle.ord.media.annotator.types.AttributeType");
    
      // isAssignableFrom also accepts supertypes, so a declared type of java.lang.Object takes
      // this branch. String is tested first for this reason.
      if( JavaClass.isAssignableFrom(Class.forName("java.lang.String"))){
        convValue = value;
      }
      else if( JavaClass.isAssignableFrom(Class.forName("java.lang.Character"))){
        // An empty value makes charAt throw StringIndexOutOfBoundsException. It is not caught
        // here.
        convValue = new Character( value.charAt(0) );
      }
      else if( JavaClass.isAssignableFrom(Class.forName("java.util.Date"))){
        convValue = Attribute.valueOfDate( attrDesc, value );
      }
      else if ( JavaClass.isAssignableFrom(AttrTypeClass) 
                || Attribute.hasValueOfMethod(JavaClass) 
              ){
        convValue = Attribute.valueOfAttributeType( JavaClass, value );
      }
      else{
        errMsg = "Unsupported attribute data type <"+sAttType+">";
        throw new AnnotationException( errMsg );
      }
    }
    catch ( ClassNotFoundException cnfExp ){
      errMsg = "Attribute data type <"+sAttType+"> not found";
      throw new AnnotationException( errMsg, cnfExp );
    }
    
    return convValue;
  }

  /*
   * hasValueOfMethod
   *   Returns true if the class has a valueOf method
   *
   * @param JavaClass         The class
   * @return                  true if valueOf method exists
   */
   private static boolean hasValueOfMethod( Class JavaClass )
   {
      try
      {
        //validate the valueOf method in attribute type
        Class StrArgs[] = { Class.forName("java.lang.String") };
        // getMethod finds only public methods, inherited ones included. When no such method exists
        // it throws NoSuchMethodException, and the catch turns that into false.
        Method meth_valueOf = JavaClass.getMethod("valueOf", StrArgs );
        if ( meth_valueOf == null ) {
          return false;
        }
        return true;
      }
      catch ( Exception e ) 
      {
        return false;  
      }
   }

  /*
   * valueOfDate
   *   Returns a date value
   *
   * @param attrDesc         The Attr. Descriptor
   * @param sAttVal          The attribute Value as a String
   * @return                 the Object for the Date
   */
  private static Object valueOfDate( AttributeDesc attrDesc, String sAttVal ) 
           throws AnnotationException
  {
    Object convValue = null;
    String errMsg = null;
    try{
      
      // first try to get the pattern from the descriptor, if not, use the default
      String pattern = attrDesc.getProperty("AttributeTypePattern");
      if( pattern == null ){ // no pattern attribute defined
        pattern = "EEE MMM dd HH:mm:ss z yyyy"; //new Date().toString() default format - locale dependent
      }
      
      // SimpleDateFormat uses the default locale, so day and month names must be in that locale's
      // language. A parse failure is reported without its cause.
      SimpleDateFormat formatter = new SimpleDateFormat( pattern );
      convValue = formatter.parse( sAttVal );
    }
    catch ( Exception expt ){
      errMsg = "Cannot set attribute date with value <"+sAttVal+">";
      throw new AnnotationException( errMsg );
    }
    return convValue;
  }


  /*
   * valueOfAttributeType
   *   Returns the value based on the <AttributeType>
   *
   * @param JavaClass               The class
   * @param sAttvalue               The attribute Value as a String
   * @return                        The Object 
   */
  private static Object valueOfAttributeType( Class JavaClass, String sAttvalue )
        throws AnnotationException
  {
    Object convValue = null;
    String errMsg = null;
    try{
      //try to use the valueOf method in attribute type
      Class StrArgs[] = {Class.forName("java.lang.String")};
      Method valueOfMeth = JavaClass.getMethod("valueOf", StrArgs );
      if ( valueOfMeth != null ){
        String ValueArgs [] = { sAttvalue };
        // A null receiver is used because valueOf must be static. An instance valueOf makes invoke
        // throw, and that error is wrapped.
        convValue = valueOfMeth.invoke(null, ValueArgs);
      }
    }catch(Exception e){
      Throwable cause = e;
      // The exception thrown inside valueOf is unwrapped so the message names it, for example the
      // NumberFormatException from Integer.valueOf("abc").
      if( e instanceof InvocationTargetException ){
        cause = ((InvocationTargetException)e).getTargetException();
      }
      errMsg = "Cannot set attribute with type <"+JavaClass+"> and value <"+sAttvalue+">. "+
        cause+":"+cause.getMessage();
      throw new AnnotationException(errMsg, e);
    }
    return convValue;
  }

}
