package com.fendenor.tafj.component;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.component.ComplexDefinition.Containment;
import com.fendenor.tafj.component.ComplexTypeClassGenerator.TYPE;
import com.fendenor.tafj.component.parser.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One shared instance serves all callers, so header values from the most recent parse stay
 * readable through the protected getters after a parse returns.
 */
public class ComplexRawParser
{
   final static Logger     logger       = LoggerFactory.getLogger("COMPILER");

   //
   //	STATIC
   //

   public static ComplexRawParser INSTANCE = new ComplexRawParser();

   //
   //	ATTRIBUTES
   //

   // global data for parser
   private TYPE        type                        = TYPE.Complex;				// Complex by default

   private String      sTableName                  = null;
   private String      sLinkedTableName            = null;
   private String      sProduct                    = null;
   private String[ ]   physicalOrder               = null;

   private Containment containment                 = null;

   private boolean     isReadOnly                  = false;

   // constructor private as this is a singleton
   private ComplexRawParser()
   {
   }

   /**
    * Restores type, table name, product, containment and the read-only flag to their defaults
    * before a parse, so a previous stream's values for these do not leak into the new result; it
    * runs inside the synchronized parse methods.
    */
   private void reset()
   {
      type = TYPE.Complex;
      sTableName = null;
      sProduct = null;
      containment = null;
      isReadOnly = false;
   }

   /**
    * Opens the file and delegates to the stream parser. Any failure is logged with the file's
    * absolute path and then rethrown unchanged, and the stream is closed in finally whether or not
    * parsing succeeded.
    */
   public ArrayList<Constant> parse( File f ) throws Exception
   {
      InputStream fis = null;
      ArrayList<Constant> constants = null;

      try
      {
         fis = new FileInputStream( f );
         constants = this.parse( fis );
      }
      catch ( Exception e )
      {
         logger.error( "Failed to read / parse " + f.getAbsolutePath(), e );
         throw e;
      }
      finally
      {
         try
         {
            // fis stays null when the FileInputStream constructor itself throws, for example for a
            // missing file, so there is nothing to close.
            if ( fis != null )
            {
               fis.close();
            }
         }
         catch ( IOException e )
         {
            // quietly ignore close exception
         }
      }

      return constants;
   }

   /**
    * One pass over the lines collects ClassInfo entries and emits json.* and Class.field constants
    * while reading. After the stream ends, anonymous fields are expanded, and then Class.* and
    * _h_i_d_d_e_n_fields.* constants are appended. The stream is read with the platform default
    * charset and is left open for the caller to close.
    */
   public synchronized ArrayList<Constant> parse( InputStream is ) throws Exception
   {
      this.reset();

      HashMap<String, ClassInfo> classes = new HashMap<String, ClassInfo>();
      ArrayList<Constant> constants = new ArrayList<Constant>();

      BufferedReader br = new BufferedReader( new InputStreamReader( is ) );

      String strLine = null, strLineTrimmed = null;
      int idx = 0, index_colon = 0, index_pointTo = 0, index_dot = 0, index_endComment = 0;
      boolean jlIn = false, isIn = false;

      // status data for parser
      ClassInfo currentClass = null;

      String annotation = null;

      // Running property id within the current class: reset to 1 at each class header and
      // incremented after each IntAndKey constant.
      int cnt = 1;
      // Brace depth: 0 before the Classes block, 1 between class definitions inside it, 2 inside a
      // class body.
      int nested = 0;
      // Name taken from the Complex line; it is lower-cased into the package path of generated
      // values.
      String jl = "";

      while ( (strLine = br.readLine()) != null )
      {

         strLineTrimmed = strLine.trim();
         if ( strLineTrimmed.startsWith( "/*" ) )
         {
            jlIn = true;
         }
         if ( jlIn )
         {
            if ( strLineTrimmed.endsWith( "*/" ) )
               jlIn = false;
            continue;
         }

         //extract Jlcomplex name
         if ( !isIn && (strLineTrimmed.startsWith( "Complex" ) || strLineTrimmed.startsWith( "complex" )) )
         {

            // "Complex" and "complex" have the same length, so one substring serves both
            // spellings; for example "Complex Payments {" gives "Payments {", which the cut below
            // reduces to "Payments".
            jl = strLineTrimmed.substring( "Complex".length() ).trim();
            int sep = jl.indexOf( ' ' );
            if ( sep > 0 )
            {
               jl = jl.substring( 0, sep );
            }
         }

         // Empty lines are dropped only after the Complex-name check, which needs no content of
         // its own.
         if ( strLineTrimmed.length() == 0 )
            continue;

         // @Record and @Table each set both the type and the table name, so the later of the two
         // wins; for example "@Record CUSTOMER" gives Record with table "CUSTOMER".
         if ( strLineTrimmed.startsWith( "@Record" ) )
         {
            this.type = TYPE.Record;
            this.sTableName = strLineTrimmed.substring( "@Record".length() ).trim();
         }
         else if ( strLineTrimmed.startsWith( "@Table" ) )
         {
            this.type = TYPE.Table;
            this.sTableName = strLineTrimmed.substring( "@Table".length() ).trim();
         }
         else if ( strLineTrimmed.startsWith( "@Product" ) )
         {
            this.sProduct = strLineTrimmed.substring( "@Product".length() ).trim();
         }
         else if ( strLineTrimmed.startsWith( "@Containment" ) )
         {
            // Accepts both "@Containment:value" and "@Containment value". With neither separator
            // the index is -1, so the whole line is passed to Containment.find.
            int index_containment = strLineTrimmed.indexOf( ':' );
            if ( index_containment < 0 )
            {
               index_containment = strLineTrimmed.indexOf( ' ' );
            }
            this.setContainment( Containment.find( strLineTrimmed.substring( index_containment + 1 ).trim() ) );
         }
         else if ( strLineTrimmed.equals( "@ReadOnly" ) )
         {
            // Only an exact "@ReadOnly" line matches; a line with text after it falls through to
            // the class-parsing branch.
            setReadOnly( true );
         }
         else
         {
            // The Classes line itself carries on to the depth-0 branch below in the same
            // iteration, so "Classes {" immediately sets the depth to 1.
            if ( !isIn && (strLineTrimmed.startsWith( "Classes" ) || strLineTrimmed.startsWith( "classes" )) )
            {
               isIn = true;
            }

            // Depth 2 means the line is a property of the current class.
            if ( nested == 2 )
            {
               // The depth is updated before anything else so that a closing brace on this line is
               // seen by the checks that follow.
               nested = this.getNestedLevel( strLineTrimmed, nested );

               // A line that begins with } and brings the depth back to 1 closes the class: the
               // class and pending annotation are cleared and no field is made.
               if ( nested == 1 && strLineTrimmed.indexOf( '}' ) == 0 )
               {
                  currentClass = null;
                  annotation = null;

                  continue;
               }

               String t = null;
               String tCt = null;

               // A missing ':' or '->' is treated as sitting at the end of the line, so the
               // earlier of the two marks where the field name ends.
               index_colon = strLineTrimmed.indexOf( ':' );
               if ( index_colon < 0 )
               {
                  index_colon = strLineTrimmed.length();
               }

               index_pointTo = strLineTrimmed.indexOf( "->" );
               if ( index_pointTo < 0 )
               {
                  index_pointTo = strLineTrimmed.length();
               }
               else
               {
                  // idx skips past "->" and any spaces to the first word after the arrow. For "a
                  // -> X Y", if X is a known containment it becomes tCt and the type starts at Y;
                  // otherwise index_dot is moved back to the space before X, so the type starts at
                  // X and tCt becomes "byInsertion".
                  idx = index_pointTo;
                  idx += 2;
                  //skip empty spaces
                  while ( strLineTrimmed.charAt( idx ) == ' ' )
                  {
                     idx++;
                  }

                  index_dot = strLineTrimmed.indexOf( ' ', idx );
                  if ( index_dot > 0 )
                  {
                     tCt = strLineTrimmed.substring( idx, index_dot );
                  }
                  if ( Containment.find( tCt ) == null )
                  {
                     index_dot = idx - 1;
                     tCt = "byInsertion";
                  }

                  idx = index_dot;
                  // skip empty spaces
                  while ( strLineTrimmed.charAt( idx + 1 ) == ' ' )
                  {
                     idx++;
                  }

                  if ( idx > 0 )
                  {
                     // The text after the last space before the type is trimmed to a bare class
                     // name: "Lib:Address" loses "Lib:", and "Address[0..n]" or "Address *" is cut
                     // before '[' or '*', giving "Address".
                     t = strLineTrimmed.substring( idx + 1 );

                     //strip a qualifier before ':'
                     index_dot = t.indexOf( ':' );
                     if ( index_dot > 0 )
                     {
                        t = t.substring( index_dot + 1 );
                     }

                     //cut off a trailing multiplicity
                     index_endComment = t.indexOf( '[' );
                     if ( index_endComment < 0 )
                     {
                        index_endComment = t.indexOf( '*' );
                     }
                     if ( index_endComment > 0 )
                     {
                        t = t.substring( 0, index_endComment ).trim();
                     }
                  }
               }

               // The field name ends at whichever of "->" and ":" comes first; "name : String"
               // gives "name", and "addr -> Lib:Address" gives "addr" because the arrow precedes
               // the colon.
               idx = index_pointTo;
               if ( index_pointTo >= index_colon )
               {
                  idx = index_colon;
               }

               String field = strLineTrimmed.substring( 0, idx ).trim();

               FieldOrClass fc = new FieldOrClass();
               fc.name = field;

               // An anonymous field only makes sense as an association, because it is later
               // replaced by the fields of its target class.
               if ( "*".equals( field ) && t == null )
               {
                  throw new Exception( "Anonymous fields (*) have to point to another class" );
               }

               fc.owner = currentClass;
               // Only lines without "->" count as plain fields; pointTo holds the stripped target
               // class name for associations.
               fc.isField = t == null;
               fc.pointTo = t;
               // Set only for associations (tCt non-null) and only when the header @Containment
               // resolved to BY_INSERTION.
               fc.byInsertion = ( (tCt != null) && (this.getContainment() == ComplexDefinition.Containment.BY_INSERTION) );
               if ( fc.byInsertion )
               {
                  // From here on, plain fields of this class get no IntAndKey constant; fields
                  // read before this point keep the ones already made.
                  currentClass.hasInsertions = true;
               }

               currentClass.fields.add( fc );

               // Anonymous fields make no constants of their own, because they are expanded into
               // other fields after reading.
               if ( !"*".equals( fc.name ) )
               {
                  Constant json = null;
                  Constant c = null;

                  // For a field "name" this yields json.name with value "/name" in double quotes;
                  // the same field name in another class adds another entry with the same name.
                  json = new Constant();
                  json.name = "json." + fc.name;
                  json.setValue( "\"/" + fc.name + "\"" ); //$NON-NLS-1$
                  constants.add( json );

                  // An IntAndKey constant is made for every field of a class without insertions,
                  // and for associations even when the class has insertions.
                  if ( !currentClass.hasInsertions || fc.pointTo != null )
                  {
                     c = new Constant();
                     c.name = currentClass.name + "." + field;
                     //If the field is a reference to another class add json selector for that 
                     String json_field = field;
                     if ( null != fc.pointTo )
                     {
                        /* Push down the actual json prop name for json selector generation */
                        json_field = json_field + "/" + type.getPackage() + "." + jl.toLowerCase() + "." + fc.pointTo;
                     }

                     // Worked example: in class Customer with cnt at 3, "addr -> Address" under
                     // package P and Complex name Payments yields Customer.addr = 'new
                     // IntAndKey(3,"addr/P.payments.Address")', and cnt moves to 4.
                     c.setValue("'new IntAndKey(" + Integer.toString( cnt++ ) + ",\"" + json_field + "\")'" );
                     constants.add( c );
                  }
               }

               // A property line that also closes the class, such as "x : String }", ends the
               // class here.
               if ( nested == 1 )
               {
                  currentClass = null;
                  annotation = null;
               }
            }
            else
            {
               // Depth 1 is the class level, where a block annotation or a class header is
               // expected.
               if ( nested == 1 )
               {
                  //check for block annotation(s)
                  if ( strLineTrimmed.startsWith( "@WithSchema" ) || strLineTrimmed.startsWith( "@CloudEvent" ) )
                  {
                     // Only the first word is kept, so "@WithSchema something" stores
                     // "@WithSchema"; it is attached to the next class header and cleared when
                     // that class closes.
                     int index = strLineTrimmed.indexOf( ' ' );
                     if ( index > 0 )
                     {
                        annotation = strLineTrimmed.substring( 0, index );
                     }
                     else
                     {
                        annotation = strLineTrimmed;
                     }
                  }
                  else // new class
                  {
                     // A header is read only when no class is open. Its first word is the class
                     // name, so "Customer {" gives "Customer".
                     if ( currentClass == null )
                     {
                        int index = strLineTrimmed.indexOf( ' ' );
                        if ( index < 0 )
                        {
                           index = strLineTrimmed.length();
                        }
                        String className = strLineTrimmed.substring( 0, index );
                        cnt = 1; // property id for hidden fields regarding of class

                        // A line starting with } at this level closes the Classes block rather
                        // than naming a class.
                        if ( !className.startsWith( "}" ) ) //$NON-NLS-1$
                        {
                           currentClass = new ClassInfo();
                           currentClass.name = className;

                           if ( annotation != null )
                           {
                              currentClass.annotations.add( annotation );
                           }

                           classes.put( className, currentClass );
                        }
                     }

                     // "Customer {" moves the depth from 1 to 2. If the brace comes on the next
                     // line, the class is already set, so only the depth is updated.
                     nested = this.getNestedLevel( strLineTrimmed, nested );
                  }
               }
               else if ( nested == 0 && isIn )
               {
                  // count braces in order to enter the class level
                  nested = this.getNestedLevel( strLineTrimmed, nested );
               }
            }
         }

      }

      {
         // replace anonymous fields
         Iterator<ClassInfo> ici = classes.values().iterator();
         // Each "*" field is replaced in place by the field list of its target class. Walking the
         // list backwards keeps the indexes of not-yet-visited entries valid when one entry turns
         // into several, and a "*" whose target class was not parsed stays in the list.
         while ( ici.hasNext() )
         {
            ClassInfo ci = ici.next();
            for ( int n = ci.fields.size() - 1; n >= 0; n-- )
            {
               FieldOrClass fc = ci.fields.get( n );
               if ( "*".equals( fc.name ) )
               {
                  String classToInsert = fc.pointTo;
                  if ( (index_colon = classToInsert.lastIndexOf( ":" )) > 0 ) //$NON-NLS-1$
                  {
                     classToInsert = classToInsert.substring( index_colon + 1 );
                  }

                  ClassInfo ciIns = classes.get( classToInsert );
                  if ( ciIns != null )
                  {
                     List<FieldOrClass> list = ciIns.fields;
                     if ( list != null )
                     {
                        ci.fields.remove( n );
                        // The inserted entries are the target class's own FieldOrClass objects, so
                        // they keep that class as owner.
                        ci.fields.addAll( n, list );
                     }
                  }
               }
            }
         }
      }

      {
         // aggregate fields + create constants

         // first pass on classes to create "Class." constants
         Iterator<ClassInfo> ici = classes.values().iterator();
         // First pass: one Class.<name> constant per class, for example Class.Customer =
         // 'P.payments.Customer' for package P and Complex name Payments.
         while ( ici.hasNext() )
         {
            ClassInfo ci = ici.next();

            Iterator<ClassInfo> ici2 = classes.values().iterator();
            while ( ici2.hasNext() )
            {
               ClassInfo ci2 = ici2.next();
               ci2.visited = false;
            }

            ci.visited = true;

            Constant n = new Constant();
            n.name = "Class." + ci.name; //$NON-NLS-1$
            n.setValue( "'" + this.getType().getPackage() + "." + jl.toLowerCase() + "." + ci.name + "'" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            constants.add( n );
         }

         // second pass to create properties & "_h_i_d_d_e_n_" constants
         ici = classes.values().iterator();
         // Second pass: each class's fields are flattened into dotted paths, with insertion
         // associations replaced by their target's plain fields. Each path gets a 1-based index
         // constant, and the class also gets one _h_i_d_d_e_n_fields constant that lists all the
         // paths.
         while ( ici.hasNext() )
         {
            ClassInfo ci = ici.next();
            List<String> prefix = new ArrayList<String>();
            prefix.add( ci.name );

            cnt = 0;
            List<PrefixedField> superposedFields = new ArrayList<PrefixedField>();

            Iterator<FieldOrClass> iterFids = ci.fields.iterator();
            while ( iterFids.hasNext() )
            {
               FieldOrClass fc = iterFids.next();
               if ( fc.byInsertion )
               {
                  // Example: Customer with insertion field addr pointing to Address{street, city}
                  // contributes Customer.addr.street and Customer.addr.city.
                  this.collectInnerFields( prefix, classes, fc, superposedFields );
               }
               else
               {
                  superposedFields.add( new PrefixedField( prefix, fc ) );
               }
            }

            Iterator<PrefixedField> iterSF = superposedFields.iterator();
            boolean theFirst = true;
            cnt = 1;

            StringBuilder sb = new StringBuilder();
            sb.append( "'new String[]{" ); //$NON-NLS-1$

            while ( iterSF.hasNext() )
            {

               PrefixedField spf = iterSF.next();

               Constant c = new Constant();
               c.name = spf.toString();
               // Unexpanded anonymous entries end in ".*" and are skipped before cnt advances, so
               // they take no index and do not appear in the array.
               if ( c.name.endsWith( ".*" ) ) //$NON-NLS-1$
               {
                  continue;
               }
               c.setValue( Integer.toString( cnt++ ) );
               // A constant is appended only when contains finds no equal entry, but its name
               // still goes into the array below.
               if ( !constants.contains( c ) )
               {
                  constants.add( c );
               }

               if ( !theFirst )
               {
                  sb.append( ", " ); //$NON-NLS-1$
               }

               theFirst = false;
               sb.append( "\"" ); //$NON-NLS-1$
               sb.append( c.name );
               sb.append( "\"" ); //$NON-NLS-1$
            }
            // The result reads like 'new String[]{"Customer.name", "Customer.addr.street"}' as one
            // quoted value.
            sb.append( "}'" ); //$NON-NLS-1$

            Constant n = new Constant();
            n.name = "_h_i_d_d_e_n_fields." + ci.name; //$NON-NLS-1$
            n.setValue( sb.toString() );
            constants.add( n );
         }
      }

      return constants;
   }

   /**
    * Walks the association fc into its target class: plain fields are added with the current path,
    * and any other entry is followed recursively. prefix is one shared list used as a stack, with
    * fc.name pushed here and popped at the end, so the caller's path is unchanged on return.
    * fc.pointTo must name a class in classes.
    */
   private void collectInnerFields( List<String> prefix, HashMap<String, ClassInfo> classes, FieldOrClass fc, List<PrefixedField> superposedFields )
   {
      ClassInfo ci = classes.get( fc.pointTo );
      prefix.add( fc.name );
      Iterator<FieldOrClass> iterFids1 = ci.fields.iterator();

      while ( iterFids1.hasNext() )
      {
         FieldOrClass fc1 = iterFids1.next();
         if ( fc1.isField )
         {
            superposedFields.add( new PrefixedField( prefix, fc1 ) );
         }
         else
         {
            this.collectInnerFields( prefix, classes, fc1, superposedFields );
         }
      }
      prefix.remove( prefix.size() - 1 );
   }

   /**
    * Joins the parts with dots and always appends a trailing dot: ["Customer", "addr"] gives
    * "Customer.addr.", and an empty list gives ".".
    */
   private String listToString( List<String> l )
   {
      StringBuilder sb = new StringBuilder();
      Iterator<String> iter = l.iterator();
      while ( iter.hasNext() )
      {
         String s = iter.next();
         if ( sb.length() > 0 )
         {
            sb.append( "." ); //$NON-NLS-1$
         }
         sb.append( s );
      }
      sb.append( "."); //$NON-NLS-1$
      return sb.toString();
   }

   /* INTERNAL TYPES */
   class FieldOrClass
   {

      /**
       * False for associations, which carry a target in pointTo instead.
       */
      boolean   isField     = false;
      String    name        = ""; //$NON-NLS-1$
      /**
       * Target class name with any qualifier and multiplicity removed; null for plain fields.
       */
      String    pointTo     = null;
      boolean   byInsertion = false;
      /**
       * Class whose body declared the field; entries copied in for "*" keep their original owner.
       */
      ClassInfo owner       = null;

      public String toString()
      {
         return ( owner.name + "." + name ); //$NON-NLS-1$
      }
   }

   /**
    * Pairs a field with the dotted path through which a class reaches it.
    */
   class PrefixedField
   {
      final String     prefix;
      final FieldOrClass field;

      PrefixedField( List<String> prefix, FieldOrClass field )
      {
         // The path is turned into a string now because collectInnerFields keeps pushing onto and
         // popping from the same list afterwards.
         this.prefix = listToString( prefix );
         this.field  = field;
      }

      public String toString()
      {
         // For example "Customer.addr." followed by "street".
         return ( this.prefix + this.field.name );
      }
   }

   /**
    * Per-class data gathered by the stream parser.
    */
   class ClassInfo
   {

      boolean         visited      = false;
      String          name         = ""; //$NON-NLS-1$
      /**
       * Set when the first by-insertion association is read and never cleared; it only affects
       * constants for fields read after it.
       */
      boolean         hasInsertions = false;
      String          description  = null;
      /**
       * Holds at most the one block annotation pending when the class header was read.
       */
      List<String>          annotations = new ArrayList<String>();
      /**
       * Fields in declaration order, with anonymous entries replaced after reading.
       */
      List<FieldOrClass>    fields      = new ArrayList<FieldOrClass>();

      public String toString()
      {
         return this.name;
      }
   }

   /**
    * Single-stream form: returns the one definition built from dataStream.
    */
   public ComplexDefinition parseEnterprise( InputStream dataStream ) throws Exception
   {
      return this.parseEnterprise( new InputStream[] { dataStream } )
                 .get( 0 );
   }


   public synchronized List<ComplexDefinition> parseEnterprise( InputStream... streams ) throws Exception
   {
      this.reset();

      List<ComplexDefinition> listDefinitions = new ArrayList<ComplexDefinition>();;

      for ( InputStream dataStream : streams )
      {
         BufferedReader reader = new BufferedReader( new InputStreamReader( dataStream ) );
         String line           = null, lineT                  = null;
         boolean isIn          = false, bJLcomment            = false;
         int nested            = 0;
         int ixc               = 0;
         String className      = null, annotation             = null;
         ComplexDefinition.Class currentClass = null;

         ComplexDefinition jl  = new ComplexDefinition();
         listDefinitions.add( jl );

         // Pending comment text; each consumer takes it and resets it to empty.
         String description    = "";

         while ( (line = reader.readLine()) != null )
         {
            // Tabs become spaces so that the later split on single spaces still separates tokens.
            lineT = line.replace( "\t", " " ) //$NON-NLS-1$
                        .trim();

            // extracting comment 
            if ( lineT.startsWith( "/*" ) )
            {
               bJLcomment = true;
               lineT = lineT.substring( 2 )
                            .trim();
            }

            if ( bJLcomment )
            {
               if ( lineT.endsWith( "*/" ) )
               {
                  bJLcomment = false;
                  
                  if ( lineT.equals( "*/" ) )
                  {
                     continue;
                  }

                  lineT = lineT.substring( 0, lineT.length() - 2 )
                               .trim();
               }
               else if ( lineT.startsWith( "*" ) )
               {
                  lineT = lineT.substring( 1 )
                               .trim();
               }
               
               if ( description.length() > 0 )
               {
                  description += "<br>"; //$NON-NLS-1$
               }
               
               description += lineT;
               continue;
            }

            
            //extract Jlcomplex name
            if ( !isIn && (lineT.startsWith( "Complex" ) || lineT.startsWith( "complex" )) )
            {
               // The full word after Complex becomes the API name, and the part before the first
               // dot becomes the name: "Complex Payments.Core {" gives API name "Payments.Core"
               // and name "Payments".
               String jlName = lineT.substring( "Complex".length() )
                                    .trim();
               int sep = jlName.indexOf( ' ' );
               if ( sep > 0 )
               {
                  jlName = jlName.substring( 0, sep );
               }
               
               jl.setApiName( jlName );
               
               sep = jlName.indexOf( '.' );
               if ( sep > 0 )
               {
                  jlName = jlName.substring( 0, sep );
               }
               
               jl.setName( jlName );
            }
            
            if ( lineT.length() == 0 )
            {
               continue;
            }

            // Each header value is kept both on this instance and on the definition for the
            // current stream.
            if ( lineT.startsWith( "@Record" ) )
            {
               this.setType( TYPE.Record );
               jl.setType( TYPE.Record );
               
               this.sTableName = lineT.substring( "@Record".length() )
                                  .trim();
               jl.setTableName( this.sTableName );
            }
            else if ( lineT.startsWith( "@LinkedTable" ) )
            {
               this.sLinkedTableName = lineT.substring( "@LinkedTable".length() )
                                            .trim();
               jl.setLinkedTableName( this.sLinkedTableName );
            }
            else if ( lineT.startsWith( "@Table" ) )
            {
               this.setType( TYPE.Table );
               jl.setType( TYPE.Table );
               
               this.sTableName = lineT.substring( "@Table".length() )
                                  .trim();
               jl.setTableName( this.sTableName );
            }
            else if ( lineT.startsWith( "@Product" ) )
            {
               this.sProduct = lineT.substring( "@Product".length() )
                                    .trim();
               jl.setProduct( this.sProduct );
            }
            else if ( lineT.startsWith( "@Containment" ) )
            {
               int ixContainment = lineT.indexOf( ':' );
               if ( ixContainment < 0 )
               {
                  ixContainment = lineT.indexOf( ' ' );
               }

               Containment containment = Containment.find( lineT.substring( ixContainment + 1 )
                                                                 .trim() );
               this.setContainment( containment );
               jl.setContainment( containment );
            }
            else if ( lineT.equals( "@ReadOnly" ) )
            {
               this.setReadOnly( true );
               jl.setReadOnly( true );
            }
            else if ( lineT.startsWith( "@PhysicalOrder" ) )
            {
               // "[A,B,C]" loses its brackets and splits into "A", "B" and "C"; the parts are not
               // trimmed, so "[A, B]" yields "A" and " B".
               String order = lineT.substring( "@PhysicalOrder".length() ).trim();

               if ( order.startsWith( "[" ) && order.endsWith( "]" ) )
               {
                  order = order.substring( 1, order.length() - 1 );
               }

               this.physicalOrder = order.split( "\\," );
               jl.setPhysicalOrder( this.physicalOrder );
            }
            else
            {
               if ( !isIn && (lineT.startsWith( "Classes" ) || lineT.startsWith( "classes" )) )
               {
                  isIn = true;
                  
                  // Comment text read before the Classes line becomes the Complex's description.
                  jl.setDescription( description );
                  description = "";
               }

               if ( nested == 2 )
               {
                  nested = this.getNestedLevel( lineT, nested );

                  if ( nested == 1 && lineT.indexOf( '}' ) == 0 )
                  {
                     className = null;
                     currentClass = null;
                     annotation   = null;;

                     continue;
                  }

                  // Depth 2 reached without a class header cannot be attributed to a class.
                  if ( currentClass == null )
                  {
                     throw new Exception( "Failed to parse complex definition." );
                  }
                  
                  ComplexDefinition.Property property = currentClass.addProperty();

                  ixc = lineT.lastIndexOf( "/*" );
                  if ( ixc >= 0 )
                  {
                     int ixce = lineT.indexOf( "*/", ixc );
                     if ( ixce < 0 )
                     {
                        ixce = lineT.length();
                        lineT += "*/";
                     }
                     
                     String comment = lineT.substring( ixc + 2, ixce )
                                           .trim();
                     lineT = lineT.substring( 0, ixc ) + lineT.substring( ixce + 2 )
                                                              .trim();
                     
                     if ( description.length() > 0 )
                     {
                        description += "<br>";
                     }
                     
                     description += comment;
                  }
                  
                  property.setDescription( description );
                  description = "";

                  // Padding makes separators their own tokens: "name:String" becomes "name :
                  // String", and "addr->Address" becomes "addr -> Address".
                  lineT = lineT.replace( ":", " : " ) //$NON-NLS-1$
                               .replace( "->", " -> ");
                  
                  //separate a trailing * so that it becomes its own token
                  if ( lineT.endsWith( "*" ))
                  {
                     // "Address*" becomes "Address *", so the multiplicity marker is its own
                     // token.
                     lineT = lineT.substring( 0, lineT.length() - 1 )
                                  .trim() + " *";
                  }

                  // Repeated spaces produce empty strings in the split; the loop below drops them.
                  String[] tokens = lineT.split( " " ); //$NON-NLS-1$

                  List<String> lst = new ArrayList<String>();
                  for ( int n = 0; n < tokens.length; n++ )
                  {
                     if ( tokens[ n ].length() > 0 )
                     {
                        lst.add( tokens[ n ] );
                     }
                  }
                  tokens = lst.toArray( new String[ 0 ] );

                  // tokens[1] and tokens[2] are read without a length check, so a property line
                  // needs at least a name, a separator and a type.
                  property.setName( tokens[ 0 ] );
                  
                  if ( tokens[ 1 ].equals( "->" ))
                  {
                     property.setAssociation( true );
                     // If tokens[2] is not a containment name, the header default is used and
                     // "byInsertion" is inserted at index 2, which puts the type at index 3 in
                     // both cases; for example [addr, ->, Address, *] becomes [addr, ->,
                     // byInsertion, Address, *].
                     property.setContainment( ComplexDefinition.Containment.find( tokens[ 2 ] ));
                     
                     //check if another containment was specified
                     //if so the token is NAME -> CONT TYPE
                     //otherwise the token takes over TYPE
                     if ( property.getContainment() == null  )
                     {
                        property.setContainment( this.getContainment() );
                        
                        String[] addOneMore = new String[ tokens.length + 1 ];
                        System.arraycopy( tokens, 0, addOneMore, 0, 2 );
                        addOneMore[ 2 ] = "byInsertion";
                        System.arraycopy( tokens, 2, addOneMore, 3, tokens.length - 2 );
                        tokens = addOneMore;
                     }
                     
                     //check whether this is a qualified association
                     if ( tokens.length > 4 && ":".equals( tokens[ 4 ] ))
                     {
                        // Qualified form, for example [addr, ->, byInsertion, Lib, :, Address, *],
                        // gives type "Lib:Address" with the multiplicity taken from tokens[6].
                        property.setType( tokens[ 3 ] + ":" + tokens[ 5 ] );
                        
                        if ( tokens.length > 6 )
                        {
                           property.setMultiplicity( ComplexDefinition.Multiplicity.find( tokens[ 6 ]));
                        }
                     }
                     else
                     {
                        // Unqualified targets are scoped to this definition's API name, for
                        // example "Payments.Core:Address", with the multiplicity taken from
                        // tokens[4].
                        property.setType( jl.getApiName() + ":" + tokens[ 3 ] );
                        
                        if ( tokens.length > 4 )
                        {
                           property.setMultiplicity( ComplexDefinition.Multiplicity.find( tokens[ 4 ]));
                        }
                     }
                  }
                  else
                  {
                     if ( "*".equals( property.getName() ))
                     {
                        throw new Exception( "Anonymous fields (*) have to point to another class" );
                     }
                     
                     // An ENUM keyword shifts every later token by one: [status, :, ENUM, Status]
                     // gives type "Status" and marks the property as an enumeration.
                     int offset = 0;
                     
                     //check enumeration
                     if ( tokens[2].equals("ENUM"))
                     {
                        offset = 1;
                        property.setIsEnumeration( true );
                     }
                     
                     //check whether this is a qualified type
                     if ( tokens.length > 3 + offset && ":".equals( tokens[ 3 + offset ] ))
                     {
                        // Qualified form [x, :, Lib, :, Money, 1] gives type "Lib:Money" and the
                        // multiplicity token "1".
                        property.setType( tokens[ 2 + offset ] + ":" + tokens[ 4 + offset ] );
                        
                        if ( tokens.length > 5 + offset )
                        {
                           property.setMultiplicity( ComplexDefinition.Multiplicity.find( tokens[ 5 + offset ]));
                        }
                     }
                     else
                     {
                        property.setType( tokens[ 2 + offset ] );
                        
                        if ( tokens.length > 3 + offset )
                        {
                           property.setMultiplicity( ComplexDefinition.Multiplicity.find( tokens[ 3 + offset ]));
                        }
                     }
                  }
                  
                  // A property line that also closes the class ends it here; currentClass is left
                  // set, but the next line at depth 1 starts a new class.
                  if ( nested == 1 )
                  {
                     className    = null;
                     annotation   = null;
                  }
               }
               else
               {
                  if ( nested == 1 )
                  {
                     //check for a block annotation(s)
                     if ( lineT.startsWith( "@WithSchema" ) || lineT.startsWith( "@CloudEvent" ) )
                     {
                        // Only the first word is kept as the annotation; it is attached to the
                        // next class and cleared when that class closes.
                        int ix = lineT.indexOf( ' ' );
                        if ( ix > 0 )
                        {
                           annotation = lineT.substring( 0, ix );
                        }
                        else
                        {
                           annotation = lineT;
                        }
                     }
                     else // new class
                     {
                        if ( className == null )
                        {
                           // A } at this level closes the Classes block, so it starts no class.
                           if ( !lineT.startsWith( "}" ) ) //$NON-NLS-1$
                           {
                              int index = lineT.indexOf( ' ' );
                              if ( index < 0 )
                              {
                                 index = lineT.length();
                              }
                              className = lineT.substring( 0, index );
                              
                              // The new class takes the pending annotation and comment text, and
                              // the description is then cleared for the properties that follow.
                              currentClass = jl.addClass();
                              if ( annotation != null )
                              {
                                 currentClass.addAnnotation( annotation );
                              }
                              currentClass.setName( className );
                              currentClass.setDescription( description );
                              description = "";
                           }
                        }

                        nested = this.getNestedLevel( lineT, nested );
                     }
                  }
                  else if ( nested == 0 && isIn )
                  {
                     // count braces in order to enter the class level
                     nested = this.getNestedLevel( lineT, nested );
                  }
               }
            }
         }
      }
      
      //replace anonymous fields with the properties of the class they point to
      for ( ComplexDefinition c : listDefinitions )
      {
         // Anonymous "*" properties are expanded within each definition separately, walking
         // backwards so that inserted entries do not disturb the indexes still to be visited. The
         // scope before the last ':' is dropped, so "Payments.Core:Address" is looked up as
         // "Address" among this definition's classes only; an unknown name leaves the "*" in
         // place, and the inserted Property objects are the same instances that the target class
         // holds.
         for ( ComplexDefinition.Class clazz : c.getClasses() )
         {
            for ( int count = clazz.getProperties().size() -1; count >= 0; count-- )
            {
               ComplexDefinition.Property property = clazz.getProperties().get( count );
               
               if ( "*".equals( property.getName() ))
               {
                  String name = property.getType();
                  
                  int index = name.lastIndexOf( ":" );
                  if ( index > 0 )
                  {
                     name = name.substring( index + 1 );
                  }
                  
                  List<ComplexDefinition.Property> list = getPropertiesOfClass( c.getClasses(), name );
                  
                  if ( list != null )
                  {
                     clazz.getProperties().remove( count );
                     clazz.getProperties().addAll( count, list );
                  }
               }
            }
         }
      }

      return listDefinitions;
   }


   /**
    * Linear search that returns the live property list of the first class with that exact name, or
    * null if there is none.
    */
   private static List<ComplexDefinition.Property> getPropertiesOfClass( List<ComplexDefinition.Class> listClasses, String className_ )
   {
      List<ComplexDefinition.Property> res = null;

      for ( int k = 0; k < listClasses.size(); k++ )
      {
         ComplexDefinition.Class ci = listClasses.get( k );

         if ( className_.equals( ci.getName() ) )
         {
            res =  ci.getProperties();
            break;
         }
      }

      return res;
   }

   private static List<FieldOrClass> getFieldsOfClass( List<ClassInfo> listClasses, String className_ )
   {
      List<FieldOrClass> res = null;

      for ( int k = 0; k < listClasses.size(); k++ )
      {
         ClassInfo ci = listClasses.get( k );

         if ( className_.equals( ci.name ) )
         {
            res = ci.fields;
            break;
         }
      }

      return res;
   }

   private ComplexDefinition.Class resolveType( String type, List<ComplexDefinition> classes )
   {
      String mx[] = type.split( ":" );
      
      String scope = mx[ 0 ];
      String className = mx[ 1 ];

      if ( scope.equals( ComplexNative.INSTANCE.getName() ) )
      {
         return ComplexNative.INSTANCE.findClass( className );
      }
      
      for ( ComplexDefinition c : classes )
      {
         if ( c.getName().equals( scope ))
         {
            ComplexDefinition.Class clazz = c.findClass( className );
         
            if ( clazz != null )
            {
               return clazz;
            }
         }
      }
      
      return null;
   }
   
   /**
    * Adds one for each '{' and subtracts one for each '}' anywhere on the line, including inside
    * inline comments. "Customer {" takes depth 1 to 2, "a { b }" leaves it unchanged, and "} }"
    * takes 2 to 0.
    */
   private int getNestedLevel( String line_, int nested_ )
   {
      char[] tochar = line_.toCharArray();
      for ( int i = 0, max = tochar.length; i < max; i++ )
      {
         switch ( tochar[ i ] )
         {
            case '{':
               nested_++;
               continue;
            case '}':
               nested_--;
               continue;
         }
      }
      return nested_;
   }

   protected String[] getPhysicalOrder()
   {
      return this.physicalOrder;
   }

   protected final String getTableName()
   {
      return this.sTableName;
   }

   protected final String getProduct()
   {
      return this.sProduct;
   }

   protected final void setType( TYPE type_ )
   {
      this.type = type_;

   }

   protected final TYPE getType()
   {
      return this.type;
   }

   protected final void setContainment( Containment containment )
   {
      this.containment = containment;
   }

   protected final Containment getContainment()
   {
      return containment;
   }

   protected final boolean isReadOnly()
   {
      return isReadOnly;
   }

   protected final void setReadOnly( boolean isReadOnly )
   {
      this.isReadOnly = isReadOnly;
   }
}
