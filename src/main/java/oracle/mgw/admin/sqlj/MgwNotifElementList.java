/*
 * Maps the SQL collection SYS.MGW_NOTIF_ELEMENT_LIST to Java as a list of MgwNotifElement objects
 * held in a jpub MutableArray. Values enter through create, which wraps a database ARRAY, or
 * through the constructors and setters, and leave through toDatum; every accessor and mutator
 * delegates to the same MutableArray, whose entries are converted by MgwNotifElement's factory.
 */
package oracle.mgw.admin.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class MgwNotifElementList implements ORAData, ORADataFactory
{
   public static final String _SQL_NAME = "SYS.MGW_NOTIF_ELEMENT_LIST";
   public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

   MutableArray _array;

   /**
    * Shared instance handed out by getORADataFactory; MgwNotifMsg registers it for its data
    * attribute, and create builds new instances instead of changing this one.
    */
   private static final MgwNotifElementList _MgwNotifElementListFactory =
      new MgwNotifElementList( );

   public static ORADataFactory getORADataFactory( )
   { return _MgwNotifElementListFactory; }
   /* constructor */
   public MgwNotifElementList( )
   {
      this(( MgwNotifElement [] ) null);
   }
   /* constructor */
   public MgwNotifElementList( MgwNotifElement [] a )
   {
      // The element factory converts each entry read from the array into a MgwNotifElement.
      _array = new MutableArray( 2002,
        a, MgwNotifElement.getORADataFactory( ) );
   }

   public Datum toDatum( Connection c ) throws SQLException
   {
      return _array.toDatum( c, _SQL_NAME );
   }

   public ORAData create( Datum d, int sqlType ) throws SQLException
   {
      // A SQL NULL collection maps to a Java null, not to an empty list.
      if ( d == null ) return null;
      MgwNotifElementList a = new MgwNotifElementList( );
      a._array = new MutableArray(
        2002, ( ARRAY ) d, MgwNotifElement.getORADataFactory( ) );
      return a;
   }

   public int length( ) throws SQLException
   { return _array.length( ); }

   public int getBaseType( ) throws SQLException
   { return _array.getBaseType( ); }

   public String getBaseTypeName( ) throws SQLException
   { return _array.getBaseTypeName( ); }

   public ArrayDescriptor getDescriptor( ) throws SQLException
   { return _array.getDescriptor( ); }


   /* array accessor */
   public MgwNotifElement [] getArray( ) throws SQLException
   {
     // The array passed in is sized to the current length, so an empty collection gives a
     // zero-length array.
     return ( MgwNotifElement [] )
       _array.getObjectArray(
       new MgwNotifElement[ _array.length( )] );
   }
   
   /* array accessor */
   public MgwNotifElement [] getArray( long index, int count )
   throws SQLException
   {
     // The target is sized by MutableArray.sliceLength for this index and count before the slice
     // is copied into it.
     return ( MgwNotifElement [] )
       _array.getObjectArray( index,
       new MgwNotifElement[_array.sliceLength( index, count )] );
   }

   /* array mutator */
   public void setArray( MgwNotifElement [] a ) throws SQLException
   { _array.setObjectArray( a ); }

   /* array mutator */
   public void setArray( MgwNotifElement [] a, long index )
   throws SQLException
   { _array.setObjectArray( a, index ); }

   /* element accessor */
   public MgwNotifElement getElement( long index )
   throws SQLException
   { return ( MgwNotifElement ) _array.getObjectElement( index ); }

   /* element mutator */
   public void setElement( MgwNotifElement a, long index )
   throws SQLException
   { _array.setObjectElement( a, index ); }

}
