<?xml version="1.0" encoding="UTF-8"?>
<tileset version="1.2" tiledversion="1.2.0" name="tiles" tilewidth="70" tileheight="70" tilecount="240" columns="15">
 <image source="tiles.png" width="1050" height="1120"/>
 <tile id="0">
  <properties>
   <property name="blocked" value="1"/>
  </properties>
 </tile>
 <tile id="2">
  <properties>
   <property name="leftDoor" value="1"/>
   <property name="rightDoor" value="1"/>
  </properties>
 </tile>
 <tile id="3">
  <properties>
   <property name="lethal" value="1"/>
  </properties>
 </tile>
 <tile id="4">
  <properties>
   <property name="spike" value="0"/>
  </properties>
 </tile>
 <tile id="5">
  <properties>
   <property name="collectible" value="3"/>
   <property name="object" value="102"/>
   <property name="worth" value="10"/>
  </properties>
 </tile>
 <tile id="7">
  <properties>
   <property name="collectible" value="0"/>
   <property name="object" value="102"/>
  </properties>
 </tile>
 <tile id="19">
  <properties>
   <property name="worth" value="100"/>
  </properties>
 </tile>
 <tile id="20">
  <properties>
   <property name="worth" value="200"/>
  </properties>
 </tile>
 <tile id="21">
  <properties>
   <property name="worth" value="300"/>
  </properties>
 </tile>
 <tile id="22">
  <properties>
   <property name="worth" value="400"/>
  </properties>
 </tile>
 <tile id="61">
  <properties>
   <property name="blocked" value="1"/>
   <property name="coinBox" value="1"/>
  </properties>
 </tile>
 <tile id="62">
  <properties>
   <property name="blocked" value="1"/>
   <property name="coinBox" value="1"/>
  </properties>
 </tile>
 <tile id="142">
  <properties>
   <property name="worth" value="50"/>
  </properties>
 </tile>
 <tile id="156">
  <properties>
   <property name="blocked" value="1"/>
   <property name="destructible" value="1"/>
  </properties>
 </tile>
 <tile id="180">
  <properties>
   <property name="blocked" value="1"/>
   <property name="weak" value="1"/>
  </properties>
 </tile>
 <tile id="182">
  <properties>
   <property name="dive_zone" value="0"/>
   <property name="surface" value="1"/>
  </properties>
 </tile>
 <tile id="183">
  <properties>
   <property name="dive_zone" value="0"/>
  </properties>
 </tile>
 <tile id="201">
  <properties>
   <property name="dive_zone" value="1"/>
  </properties>
 </tile>
 <tile id="215">
  <properties>
   <property name="dive_zone" value="1"/>
   <property name="surface" value="1"/>
  </properties>
 </tile>
</tileset>
