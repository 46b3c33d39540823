/*
 * Defines fixed sets of string field keys for each basket type and resolves them through TMFields
 * into TMField sets when the class is first initialized. getExcludedFieldIDs builds the exclusion
 * set for a basket type from those sets. Depending on the type, it also adds exclusions driven by
 * two of the master user's feature flags and by the company brand. getDefaultTMFields picks a
 * default set for the type and subtracts those exclusions. getAllFieldsByBasketType passes the
 * exclusions, plus the ANALYTIC field type for MLS child baskets, to TMFields.excludeFields, but
 * the two tracking types return fixed lists instead. The user and brand checks run again on every
 * call, so a change in the master user or its flags shows up on the next call.
 */
package com.rentazo.fa.data.tm.field;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.tm.BasketType;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A file containing static methods for transforming/ retrieving the default fields or fields to be removed based on the
 * type of basket being handled.
 */
public class DetailsTMFields {
  /**
   * The private constructor blocks instantiation, since every member is static and callers only
   * use the class-level methods.
   */
  private DetailsTMFields() {
  }

  // @formatter:off
  private static final ImmutableSet<String> DEFAULT_BASKET_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-36904"
              , "CONSOLIDATED_FIELD-65049"
              , "CONSOLIDATED_FIELD-65056"
              , "CONSOLIDATED_FIELD-26"
              , "CONSOLIDATED_FIELD-19"
              , "CONSOLIDATED_FIELD-22"
              , "CONSOLIDATED_FIELD-65531"
              , "CONSOLIDATED_FIELD-36872"
              , "CONSOLIDATED_FIELD-65483"
              , "CONSOLIDATED_FIELD-65472"
              , "CONSOLIDATED_FIELD-24601"
              , "CONSOLIDATED_FIELD-65512"
              , "CONSOLIDATED_FIELD-65492"
              , "CONSOLIDATED_FIELD-65503"
              , "CONSOLIDATED_FIELD-36951"
              , "CONSOLIDATED_FIELD-36877"
              , "CONSOLIDATED_FIELD-65491"
              , "CONSOLIDATED_FIELD-65464"
              , "CONSOLIDATED_FIELD-42"
              , "CONSOLIDATED_FIELD-106"
              , "CONSOLIDATED_FIELD-65528"
              , "CONSOLIDATED_FIELD-65527"
              , "CONSOLIDATED_FIELD-892"
              , "CONSOLIDATED_FIELD-36884"
              , "CONSOLIDATED_FIELD-45172"
              , "CONSOLIDATED_FIELD-48914"
              , "CONSOLIDATED_FIELD-48903"
          )
          .build();

  /**
   * Default keys for POSITION baskets, used only by getDefaultTMFields. Several of them also
   * appear in EXCLUDED_POSITION_FIELDS, and the exclusion wins. For example,
   * CONSOLIDATED_FIELD-717 is listed here and there, so getDefaultTMFields(POSITION) never returns
   * it.
   */
  private static final ImmutableSet<String> DEFAULT_POSITION_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-19"
              , "CONSOLIDATED_FIELD-24"
              , "CONSOLIDATED_FIELD-65081"
              , "CONSOLIDATED_FIELD-717"
              , "CONSOLIDATED_FIELD-65491"
              , "CONSOLIDATED_FIELD-65464"
              , "CONSOLIDATED_FIELD-42"
              , "CONSOLIDATED_FIELD-106"
              , "CONSOLIDATED_FIELD-65483"
              , "CONSOLIDATED_FIELD-65284"
              , "CONSOLIDATED_FIELD-24601"
              , "CONSOLIDATED_FIELD-45172"
              , "CONSOLIDATED_FIELD-48901"
              , "CONSOLIDATED_FIELD-45174"
              , "CONSOLIDATED_FIELD-45091"
              , "CONSOLIDATED_FIELD-45090"
              , "CONSOLIDATED_FIELD-45175"
              , "CONSOLIDATED_FIELD-45176"
              , "CONSOLIDATED_FIELD-48904"
              , "CONSOLIDATED_FIELD-253"
          )
          .build();

  /**
   * Exclusion keys for ORDERS baskets. They are also the starting point for MLS_CHILD exclusions,
   * after the INCLUDED_MLS_CHILD_FIELDS keys are taken out. This set already lists
   * CONSOLIDATED_FIELD-280 through 286, so order baskets exclude those keys whatever the
   * custom-target feature flag says.
   */
  private static final ImmutableSet<String> EXCLUDED_ORDER_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-65347"
              , "CONSOLIDATED_FIELD-65489"
              , "CONSOLIDATED_FIELD-27"
              , "CONSOLIDATED_FIELD-65328"
              , "CONSOLIDATED_FIELD-65383"
              , "CONSOLIDATED_FIELD-65384"
              , "CONSOLIDATED_FIELD-24851"
              , "CONSOLIDATED_FIELD-65407"
              , "CONSOLIDATED_FIELD-65406"
              , "CONSOLIDATED_FIELD-24848"
              , "CONSOLIDATED_FIELD-24850"
              , "CONSOLIDATED_FIELD-24849"
              , "CONSOLIDATED_FIELD-65393"
              , "CONSOLIDATED_FIELD-65394"
              , "CONSOLIDATED_FIELD-65465"
              , "CONSOLIDATED_FIELD-65299"
              , "CONSOLIDATED_FIELD-65320"
              , "CONSOLIDATED_FIELD-65321"
              , "CONSOLIDATED_FIELD-65307"
              , "CONSOLIDATED_FIELD-65174"
              , "CONSOLIDATED_FIELD-437"
              , "CONSOLIDATED_FIELD-61728"
              , "CONSOLIDATED_FIELD-65030"
              , "CONSOLIDATED_FIELD-61737"
              , "CONSOLIDATED_FIELD-65031"
              , "CONSOLIDATED_FIELD-65032"
              , "CONSOLIDATED_FIELD-65033"
              , "CONSOLIDATED_FIELD-65034"
              , "CONSOLIDATED_FIELD-65035"
              , "CONSOLIDATED_FIELD-65036"
              , "CONSOLIDATED_FIELD-61738"
              , "CONSOLIDATED_FIELD-65048"
              , "CONSOLIDATED_FIELD-65495"
              , "CONSOLIDATED_FIELD-65059"
              , "CONSOLIDATED_FIELD-65060"
              , "CONSOLIDATED_FIELD-709"
              , "CONSOLIDATED_FIELD-65486"
              , "CONSOLIDATED_FIELD-65487"
              , "CONSOLIDATED_FIELD-65081"
              , "CONSOLIDATED_FIELD-65027"
              , "CONSOLIDATED_FIELD-65045"
              , "CONSOLIDATED_FIELD-65491"
              , "CONSOLIDATED_FIELD-65505"
              , "CONSOLIDATED_FIELD-65049"
              , "CONSOLIDATED_FIELD-65056"
              , "CONSOLIDATED_FIELD-65127"
              , "CONSOLIDATED_FIELD-64792"
              , "CONSOLIDATED_FIELD-65535"
              , "CONSOLIDATED_FIELD-36903"
              , "CONSOLIDATED_FIELD-36872"
              , "CONSOLIDATED_FIELD-37"
              , "CONSOLIDATED_FIELD-22"
              , "CONSOLIDATED_FIELD-790"
              , "CONSOLIDATED_FIELD-65531"
              , "CONSOLIDATED_FIELD-65284"
              , "CONSOLIDATED_FIELD-36904"
              , "CONSOLIDATED_FIELD-1006"
              , "CONSOLIDATED_FIELD-717"
              , "CONSOLIDATED_FIELD-280"
              , "CONSOLIDATED_FIELD-283"
              , "CONSOLIDATED_FIELD-284"
              , "CONSOLIDATED_FIELD-285"
              , "CONSOLIDATED_FIELD-286"
              , "CONSOLIDATED_FIELD-1209"
              , "CONSOLIDATED_FIELD-1208"
              , "CONSOLIDATED_FIELD-1207"
              , "CONSOLIDATED_FIELD-1206"
              , "CONSOLIDATED_FIELD-61735"
              , "CONSOLIDATED_FIELD-1353"
              , "CONSOLIDATED_FIELD-1354"
              , "CONSOLIDATED_FIELD-1352"
              , "CONSOLIDATED_FIELD-1355"
              , "CONSOLIDATED_FIELD-65041"
              , "CONSOLIDATED_FIELD-894"
              , "CONSOLIDATED_FIELD-65426"
              , "CONSOLIDATED_FIELD-65029"
              , "CONSOLIDATED_FIELD-65042"
              , "CONSOLIDATED_FIELD-65370"
              , "CONSOLIDATED_FIELD-65308"
              , "CONSOLIDATED_FIELD-65367"
              , "CONSOLIDATED_FIELD-65368"
              , "CONSOLIDATED_FIELD-65388"
              , "CONSOLIDATED_FIELD-65389"
              , "CONSOLIDATED_FIELD-36969"
              , "CONSOLIDATED_FIELD-269"
              , "CONSOLIDATED_FIELD-65096"
              , "CONSOLIDATED_FIELD-65136"
              , "CONSOLIDATED_FIELD-65137"
              , "CONSOLIDATED_FIELD-65138"
              , "CONSOLIDATED_FIELD-65139"
              , "CONSOLIDATED_FIELD-1320"
              , "CONSOLIDATED_FIELD-1321"
              , "CONSOLIDATED_FIELD-65169"
              , "CONSOLIDATED_FIELD-65170"
              , "CONSOLIDATED_FIELD-65175"
              , "CONSOLIDATED_FIELD-65188"
              , "CONSOLIDATED_FIELD-65189"
              , "CONSOLIDATED_FIELD-65190"
              , "CONSOLIDATED_FIELD-65191"
              , "CONSOLIDATED_FIELD-65079"
              , "CONSOLIDATED_FIELD-1509"
              , "CONSOLIDATED_FIELD-1510"
              , "CONSOLIDATED_FIELD-DAY_65202"
              , "CONSOLIDATED_FIELD-DAY_65203"
              , "CONSOLIDATED_FIELD-DAY_65204"
              , "CONSOLIDATED_FIELD-DAY_65205"
              , "CONSOLIDATED_FIELD-DAY_65206"
              , "CONSOLIDATED_FIELD-DAY_65207"
              , "CONSOLIDATED_FIELD-65209"
              , "CONSOLIDATED_FIELD-65210"
              , "CONSOLIDATED_FIELD-65211"
              , "CONSOLIDATED_FIELD-65212"
              , "CONSOLIDATED_FIELD-65215"
              , "CONSOLIDATED_FIELD-65216"
              , "CONSOLIDATED_FIELD-65217"
              , "CONSOLIDATED_FIELD-65218"
              , "CONSOLIDATED_FIELD-1348"
              , "CONSOLIDATED_FIELD-1580"
              , "CONSOLIDATED_FIELD-65264"
              , "CONSOLIDATED_FIELD-1590"
              , "CONSOLIDATED_FIELD-38176"
              , "CONSOLIDATED_FIELD-38177"
              , "CONSOLIDATED_FIELD-38178"
              , "CONSOLIDATED_FIELD-38160"
              , "CONSOLIDATED_FIELD-38161"
              , "CONSOLIDATED_FIELD-38162"
              , "CONSOLIDATED_FIELD-38163"
              , "CONSOLIDATED_FIELD-38168"
              , "CONSOLIDATED_FIELD-38166"
              , "CONSOLIDATED_FIELD-38167"
              , "CONSOLIDATED_FIELD-38171"
              , "CONSOLIDATED_FIELD-38172"
              , "CONSOLIDATED_FIELD-38169"
              , "CONSOLIDATED_FIELD-38170"
              , "CONSOLIDATED_FIELD-1640"
              , "CONSOLIDATED_FIELD-1641"
              , "CONSOLIDATED_FIELD-38179"
              , "CONSOLIDATED_FIELD-1833"
              , "CONSOLIDATED_FIELD-1834"
              , "CONSOLIDATED_FIELD-1658"
              , "CONSOLIDATED_FIELD-1659"
          )
          .build();

  /**
   * Static exclusion keys shared by PORTFOLIO and TARGETS baskets. CONSOLIDATED_FIELD-280 to 286
   * are absent here, so for these two types they are excluded only through the feature-flag
   * branch. CONSOLIDATED_FIELD-38169 and 38170 are present, so TARGETS excludes them even on SAC
   * builds, where the trader action set is skipped.
   */
  private static final ImmutableSet<String> EXCLUDED_TARGET_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-775"
              , "CONSOLIDATED_FIELD-65347"
              , "CONSOLIDATED_FIELD-65489"
              , "CONSOLIDATED_FIELD-27"
              , "CONSOLIDATED_FIELD-65328"
              , "CONSOLIDATED_FIELD-65383"
              , "CONSOLIDATED_FIELD-65384"
              , "CONSOLIDATED_FIELD-24851"
              , "CONSOLIDATED_FIELD-65407"
              , "CONSOLIDATED_FIELD-65406"
              , "CONSOLIDATED_FIELD-24848"
              , "CONSOLIDATED_FIELD-24850"
              , "CONSOLIDATED_FIELD-24849"
              , "CONSOLIDATED_FIELD-65393"
              , "CONSOLIDATED_FIELD-65394"
              , "CONSOLIDATED_FIELD-65465"
              , "CONSOLIDATED_FIELD-65299"
              , "CONSOLIDATED_FIELD-65320"
              , "CONSOLIDATED_FIELD-65321"
              , "CONSOLIDATED_FIELD-65307"
              , "CONSOLIDATED_FIELD-65174"
              , "CONSOLIDATED_FIELD-437"
              , "CONSOLIDATED_FIELD-61728"
              , "CONSOLIDATED_FIELD-65030"
              , "CONSOLIDATED_FIELD-65031"
              , "CONSOLIDATED_FIELD-65032"
              , "CONSOLIDATED_FIELD-65033"
              , "CONSOLIDATED_FIELD-65034"
              , "CONSOLIDATED_FIELD-65035"
              , "CONSOLIDATED_FIELD-65036"
              , "CONSOLIDATED_FIELD-65284"
              , "CONSOLIDATED_FIELD-65048"
              , "CONSOLIDATED_FIELD-65495"
              , "CONSOLIDATED_FIELD-65059"
              , "CONSOLIDATED_FIELD-65060"
              , "CONSOLIDATED_FIELD-65027"
              , "CONSOLIDATED_FIELD-65045"
              , "CONSOLIDATED_FIELD-36883"
              , "CONSOLIDATED_FIELD-65102"
              , "CONSOLIDATED_FIELD-63"
              , "CONSOLIDATED_FIELD-62"
              , "CONSOLIDATED_FIELD-1209"
              , "CONSOLIDATED_FIELD-1208"
              , "CONSOLIDATED_FIELD-1207"
              , "CONSOLIDATED_FIELD-1206"
              , "CONSOLIDATED_FIELD-61735"
              , "CONSOLIDATED_FIELD-1353"
              , "CONSOLIDATED_FIELD-1354"
              , "CONSOLIDATED_FIELD-1352"
              , "CONSOLIDATED_FIELD-1355"
              , "CONSOLIDATED_FIELD-65041"
              , "CONSOLIDATED_FIELD-894"
              , "CONSOLIDATED_FIELD-65426"
              , "CONSOLIDATED_FIELD-65029"
              , "CONSOLIDATED_FIELD-65042"
              , "CONSOLIDATED_FIELD-65370"
              , "CONSOLIDATED_FIELD-65308"
              , "CONSOLIDATED_FIELD-65367"
              , "CONSOLIDATED_FIELD-65368"
              , "CONSOLIDATED_FIELD-65136"
              , "CONSOLIDATED_FIELD-65137"
              , "CONSOLIDATED_FIELD-65138"
              , "CONSOLIDATED_FIELD-65139"
              , "CONSOLIDATED_FIELD-65141"
              , "CONSOLIDATED_FIELD-65143"
              , "CONSOLIDATED_FIELD-883"
              , "CONSOLIDATED_FIELD-1318"
              , "CONSOLIDATED_FIELD-1319"
              , "CONSOLIDATED_FIELD-1563"
              , "CONSOLIDATED_FIELD-24599"
              , "CONSOLIDATED_FIELD-65169"
              , "CONSOLIDATED_FIELD-65170"
              , "CONSOLIDATED_FIELD-65175"
              , "CONSOLIDATED_FIELD-65188"
              , "CONSOLIDATED_FIELD-65189"
              , "CONSOLIDATED_FIELD-65185"
              , "CONSOLIDATED_FIELD-65186"
              , "CONSOLIDATED_FIELD-65187"
              , "CONSOLIDATED_FIELD-65190"
              , "CONSOLIDATED_FIELD-65191"
              , "CONSOLIDATED_FIELD-61771"
              , "CONSOLIDATED_FIELD-DAY_65207"
              , "CONSOLIDATED_FIELD-713"
              , "CONSOLIDATED_FIELD-65209"
              , "CONSOLIDATED_FIELD-65210"
              , "CONSOLIDATED_FIELD-65211"
              , "CONSOLIDATED_FIELD-65212"
              , "CONSOLIDATED_FIELD-65215"
              , "CONSOLIDATED_FIELD-65216"
              , "CONSOLIDATED_FIELD-65217"
              , "CONSOLIDATED_FIELD-65218"
              , "CONSOLIDATED_FIELD-65081"
              , "CONSOLIDATED_FIELD-65263"
              , "CONSOLIDATED_FIELD-37"
              , "CONSOLIDATED_FIELD-38169"
              , "CONSOLIDATED_FIELD-38170"
              , "CONSOLIDATED_FIELD-1348"
              , "CONSOLIDATED_FIELD-1580"
              , "CONSOLIDATED_FIELD-65264"
              , "CONSOLIDATED_FIELD-1658"
              , "CONSOLIDATED_FIELD-1659"
              , "CONSOLIDATED_FIELD-1106"
              , "CONSOLIDATED_FIELD-1109"
              , "CONSOLIDATED_FIELD-1133"
              , "CONSOLIDATED_FIELD-1705"
              , "CONSOLIDATED_FIELD-1820"
              , "CONSOLIDATED_FIELD-49216"
              , "CONSOLIDATED_FIELD-49215"
          )
          .build();

  /**
   * The complete exclusion list for POSITION baskets. The POSITION branch adds nothing else, so
   * neither user feature flag nor the brand has any effect on position fields. Anything to be
   * hidden for positions must be listed here.
   */
  private static final ImmutableSet<String> EXCLUDED_POSITION_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-775"
              , "CONSOLIDATED_FIELD-65347"
              , "CONSOLIDATED_FIELD-65489"
              , "CONSOLIDATED_FIELD-25"
              , "CONSOLIDATED_FIELD-27"
              , "CONSOLIDATED_FIELD-65328"
              , "CONSOLIDATED_FIELD-61"
              , "CONSOLIDATED_FIELD-65383"
              , "CONSOLIDATED_FIELD-65384"
              , "CONSOLIDATED_FIELD-24851"
              , "CONSOLIDATED_FIELD-717"
              , "CONSOLIDATED_FIELD-437"
              , "CONSOLIDATED_FIELD-61728"
              , "CONSOLIDATED_FIELD-65030"
              , "CONSOLIDATED_FIELD-61737"
              , "CONSOLIDATED_FIELD-65031"
              , "CONSOLIDATED_FIELD-65032"
              , "CONSOLIDATED_FIELD-65033"
              , "CONSOLIDATED_FIELD-65034"
              , "CONSOLIDATED_FIELD-65035"
              , "CONSOLIDATED_FIELD-65036"
              , "CONSOLIDATED_FIELD-31"
              , "CONSOLIDATED_FIELD-65510"
              , "CONSOLIDATED_FIELD-65514"
              , "CONSOLIDATED_FIELD-65520"
              , "CONSOLIDATED_FIELD-65521"
              , "CONSOLIDATED_FIELD-65522"
              , "CONSOLIDATED_FIELD-65523"
              , "CONSOLIDATED_FIELD-65524"
              , "CONSOLIDATED_FIELD-65507"
              , "CONSOLIDATED_FIELD-65508"
              , "CONSOLIDATED_FIELD-65509"
              , "CONSOLIDATED_FIELD-24638"
              , "CONSOLIDATED_FIELD-65048"
              , "CONSOLIDATED_FIELD-65057"
              , "CONSOLIDATED_FIELD-64791"
              , "CONSOLIDATED_FIELD-65049"
              , "CONSOLIDATED_FIELD-65056"
              , "CONSOLIDATED_FIELD-65127"
              , "CONSOLIDATED_FIELD-65535"
              , "CONSOLIDATED_FIELD-64792"
              , "CONSOLIDATED_FIELD-49212"
              , "CONSOLIDATED_FIELD-65079"
              , "CONSOLIDATED_FIELD-384"
              , "CONSOLIDATED_FIELD-65527"
              , "CONSOLIDATED_FIELD-65528"
              , "CONSOLIDATED_FIELD-65491"
              , "CONSOLIDATED_FIELD-65464"
              , "CONSOLIDATED_FIELD-42"
              , "CONSOLIDATED_FIELD-106"
              , "CONSOLIDATED_FIELD-65502"
              , "CONSOLIDATED_FIELD-65503"
              , "CONSOLIDATED_FIELD-36951"
              , "CONSOLIDATED_FIELD-65495"
              , "CONSOLIDATED_FIELD-65494"
              , "CONSOLIDATED_FIELD-65497"
              , "CONSOLIDATED_FIELD-65504"
              , "CONSOLIDATED_FIELD-65518"
              , "CONSOLIDATED_FIELD-65516"
              , "CONSOLIDATED_FIELD-65515"
              , "CONSOLIDATED_FIELD-65517"
              , "CONSOLIDATED_FIELD-65519"
              , "CONSOLIDATED_FIELD-65512"
              , "CONSOLIDATED_FIELD-65492"
              , "CONSOLIDATED_FIELD-65472"
              , "CONSOLIDATED_FIELD-61747"
              , "CONSOLIDATED_FIELD-24640"
              , "CONSOLIDATED_FIELD-48903"
              , "CONSOLIDATED_FIELD-48994"
              , "CONSOLIDATED_FIELD-709"
              , "CONSOLIDATED_FIELD-65486"
              , "CONSOLIDATED_FIELD-65487"
              , "CONSOLIDATED_FIELD-26"
              , "CONSOLIDATED_FIELD-65027"
              , "CONSOLIDATED_FIELD-65045"
              , "CONSOLIDATED_FIELD-36883"
              , "CONSOLIDATED_FIELD-65091"
              , "CONSOLIDATED_FIELD-65103"
              , "CONSOLIDATED_FIELD-65092"
              , "CONSOLIDATED_FIELD-65102"
              , "CONSOLIDATED_FIELD-63"
              , "CONSOLIDATED_FIELD-62"
              , "CONSOLIDATED_FIELD-1006"
              , "CONSOLIDATED_FIELD-61732"
              , "CONSOLIDATED_FIELD-64788"
              , "CONSOLIDATED_FIELD-280"
              , "CONSOLIDATED_FIELD-283"
              , "CONSOLIDATED_FIELD-284"
              , "CONSOLIDATED_FIELD-285"
              , "CONSOLIDATED_FIELD-286"
              , "CONSOLIDATED_FIELD-1318"
              , "CONSOLIDATED_FIELD-1319"
              , "CONSOLIDATED_FIELD-1563"
              , "CONSOLIDATED_FIELD-1327"
              , "CONSOLIDATED_FIELD-28432"
              , "CONSOLIDATED_FIELD-1582"
              , "CONSOLIDATED_FIELD-517"
              , "CONSOLIDATED_FIELD-36904"
              , "CONSOLIDATED_FIELD-36871"
              , "CONSOLIDATED_FIELD-36872"
              , "CONSOLIDATED_FIELD-37"
              , "CONSOLIDATED_FIELD-22"
              , "CONSOLIDATED_FIELD-65485"
              , "CONSOLIDATED_FIELD-65531"
              , "CONSOLIDATED_FIELD-36903"
              , "CONSOLIDATED_FIELD-65505"
              , "CONSOLIDATED_FIELD-790"
              , "CONSOLIDATED_FIELD-194"
              , "CONSOLIDATED_FIELD-65426"
              , "CONSOLIDATED_FIELD-65029"
              , "CONSOLIDATED_FIELD-65042"
              , "CONSOLIDATED_FIELD-65370"
              , "CONSOLIDATED_FIELD-65308"
              , "CONSOLIDATED_FIELD-65367"
              , "CONSOLIDATED_FIELD-65368"
              , "CONSOLIDATED_FIELD-105"
              , "CONSOLIDATED_FIELD-36877"
              , "CONSOLIDATED_FIELD-36969"
              , "CONSOLIDATED_FIELD-883"
              , "CONSOLIDATED_FIELD-1320"
              , "CONSOLIDATED_FIELD-1321"
              , "CONSOLIDATED_FIELD-173"
              , "CONSOLIDATED_FIELD-65145"
              , "CONSOLIDATED_FIELD-65146"
              , "CONSOLIDATED_FIELD-65147"
              , "CONSOLIDATED_FIELD-65148"
              , "CONSOLIDATED_FIELD-65149"
              , "CONSOLIDATED_FIELD-65150"
              , "CONSOLIDATED_FIELD-65151"
              , "CONSOLIDATED_FIELD-65152"
              , "CONSOLIDATED_FIELD-65153"
              , "CONSOLIDATED_FIELD-65154"
              , "CONSOLIDATED_FIELD-65155"
              , "CONSOLIDATED_FIELD-65156"
              , "CONSOLIDATED_FIELD-65157"
              , "CONSOLIDATED_FIELD-65158"
              , "CONSOLIDATED_FIELD-65159"
              , "CONSOLIDATED_FIELD-65175"
              , "CONSOLIDATED_FIELD-65185"
              , "CONSOLIDATED_FIELD-65186"
              , "CONSOLIDATED_FIELD-65187"
              , "CONSOLIDATED_FIELD-65190"
              , "CONSOLIDATED_FIELD-65191"
              , "CONSOLIDATED_FIELD-65046"
              , "CONSOLIDATED_FIELD-61760"
              , "CONSOLIDATED_FIELD-61771"
              , "CONSOLIDATED_FIELD-1338"
              , "CONSOLIDATED_FIELD-1509"
              , "CONSOLIDATED_FIELD-1510"
              , "CONSOLIDATED_FIELD-1302"
              , "CONSOLIDATED_FIELD-DAY_26953"
              , "CONSOLIDATED_FIELD-DAY_65208"
              , "CONSOLIDATED_FIELD-DAY_26955"
              , "CONSOLIDATED_FIELD-DAY_26956"
              , "CONSOLIDATED_FIELD-DAY_26954"
              , "CONSOLIDATED_FIELD-DAY_65200"
              , "CONSOLIDATED_FIELD-DAY_65201"
              , "CONSOLIDATED_FIELD-DAY_65202"
              , "CONSOLIDATED_FIELD-DAY_65203"
              , "CONSOLIDATED_FIELD-DAY_65204"
              , "CONSOLIDATED_FIELD-DAY_65205"
              , "CONSOLIDATED_FIELD-DAY_65206"
              , "CONSOLIDATED_FIELD-DAY_65207"
              , "CONSOLIDATED_FIELD-713"
              , "CONSOLIDATED_FIELD-277"
              , "CONSOLIDATED_FIELD-1666"
              , "CONSOLIDATED_FIELD-1669"
              , "CONSOLIDATED_FIELD-1668"
              , "CONSOLIDATED_FIELD-1672"
              , "CONSOLIDATED_FIELD-1667"
              , "CONSOLIDATED_FIELD-1670"
              , "CONSOLIDATED_FIELD-65263"
              , "CONSOLIDATED_FIELD-1348"
              , "CONSOLIDATED_FIELD-PAIRS_1348"
              , "CONSOLIDATED_FIELD-PAIRS_842"
              , "CONSOLIDATED_FIELD-1580"
              , "CONSOLIDATED_FIELD-65264"
              , "CONSOLIDATED_FIELD-1590"
              , "CONSOLIDATED_FIELD-215"
              , "CONSOLIDATED_FIELD-38176"
              , "CONSOLIDATED_FIELD-38177"
              , "CONSOLIDATED_FIELD-38178"
              , "CONSOLIDATED_FIELD-38160"
              , "CONSOLIDATED_FIELD-38161"
              , "CONSOLIDATED_FIELD-38162"
              , "CONSOLIDATED_FIELD-38163"
              , "CONSOLIDATED_FIELD-38168"
              , "CONSOLIDATED_FIELD-38166"
              , "CONSOLIDATED_FIELD-38167"
              , "CONSOLIDATED_FIELD-38171"
              , "CONSOLIDATED_FIELD-38172"
              , "CONSOLIDATED_FIELD-38169"
              , "CONSOLIDATED_FIELD-38170"
              , "CONSOLIDATED_FIELD-1640"
              , "CONSOLIDATED_FIELD-1641"
              , "CONSOLIDATED_FIELD-38179"
              , "CONSOLIDATED_FIELD-1833"
              , "CONSOLIDATED_FIELD-1834"
              , "CONSOLIDATED_FIELD-1658"
              , "CONSOLIDATED_FIELD-1659"
              , "CONSOLIDATED_FIELD-1106"
              , "CONSOLIDATED_FIELD-1109"
              , "CONSOLIDATED_FIELD-1133"
              , "CONSOLIDATED_FIELD-1705"
              , "CONSOLIDATED_FIELD-1820"
              , "CONSOLIDATED_FIELD-49216"
              , "CONSOLIDATED_FIELD-49215"
              , "CONSOLIDATED_FIELD-64795"
              , "CONSOLIDATED_FIELD-838"
              , "CONSOLIDATED_FIELD-64797"
          )
          .build();

  /**
   * Extra exclusions for MLS_CHILD baskets, combined with the filtered order exclusions. None of
   * the four INCLUDED_MLS_CHILD_FIELDS keys appear here. That matters because a key listed both
   * here and in that set would still end up excluded: this set is added after the filter and is
   * not filtered itself.
   */
  private static final ImmutableSet<String> EXCLUDED_MLS_CHILD_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-65527"
              , "CONSOLIDATED_FIELD-65150"
              , "CONSOLIDATED_FIELD-65151"
              , "CONSOLIDATED_FIELD-65152"
              , "CONSOLIDATED_FIELD-65153"
              , "CONSOLIDATED_FIELD-65154"
              , "CONSOLIDATED_FIELD-65155"
              , "CONSOLIDATED_FIELD-65156"
              , "CONSOLIDATED_FIELD-65157"
              , "CONSOLIDATED_FIELD-65158"
              , "CONSOLIDATED_FIELD-65159"
              , "CONSOLIDATED_FIELD-65145"
              , "CONSOLIDATED_FIELD-65146"
              , "CONSOLIDATED_FIELD-65147"
              , "CONSOLIDATED_FIELD-65148"
              , "CONSOLIDATED_FIELD-65149"
              , "CONSOLIDATED_FIELD-65528"
              , "CONSOLIDATED_FIELD-65464"
              , "CONSOLIDATED_FIELD-42"
              , "CONSOLIDATED_FIELD-65491"
              , "CONSOLIDATED_FIELD-106"
              , "CONSOLIDATED_FIELD-36904"
              , "CONSOLIDATED_FIELD-384"
              , "CONSOLIDATED_FIELD-717"
              , "CONSOLIDATED_FIELD-104"
              , "CONSOLIDATED_FIELD-61728"
              , "CONSOLIDATED_FIELD-65035"
              , "CONSOLIDATED_FIELD-65033"
              , "CONSOLIDATED_FIELD-65049"
              , "CONSOLIDATED_FIELD-65056"
              , "CONSOLIDATED_FIELD-65127"
              , "CONSOLIDATED_FIELD-64792"
              , "CONSOLIDATED_FIELD-49212"
              , "CONSOLIDATED_FIELD-65079"
              , "CONSOLIDATED_FIELD-36944"
              , "CONSOLIDATED_FIELD-65082"
              , "CONSOLIDATED_FIELD-892"
              , "CONSOLIDATED_FIELD-1338"
              , "CONSOLIDATED_FIELD-24"
              , "CONSOLIDATED_FIELD-61767"
              , "CONSOLIDATED_FIELD-105"
              , "CONSOLIDATED_FIELD-1321"
              , "CONSOLIDATED_FIELD-65284"
              , "CONSOLIDATED_FIELD-37"
              , "CONSOLIDATED_FIELD-38176"
              , "CONSOLIDATED_FIELD-38177"
              , "CONSOLIDATED_FIELD-38178"
              , "CONSOLIDATED_FIELD-38160"
              , "CONSOLIDATED_FIELD-38161"
              , "CONSOLIDATED_FIELD-38162"
              , "CONSOLIDATED_FIELD-38163"
              , "CONSOLIDATED_FIELD-38168"
              , "CONSOLIDATED_FIELD-38166"
              , "CONSOLIDATED_FIELD-38167"
              , "CONSOLIDATED_FIELD-38171"
              , "CONSOLIDATED_FIELD-38172"
              , "CONSOLIDATED_FIELD-38169"
              , "CONSOLIDATED_FIELD-38170"
              , "CONSOLIDATED_FIELD-1640"
              , "CONSOLIDATED_FIELD-1641"
              , "CONSOLIDATED_FIELD-38179"
              , "CONSOLIDATED_FIELD-1658"
              , "CONSOLIDATED_FIELD-1659"
              , "CONSOLIDATED_FIELD-49216"
              , "CONSOLIDATED_FIELD-49215"
              , "CONSOLIDATED_FIELD-1302"
              , "CONSOLIDATED_FIELD-49218"
              , "CONSOLIDATED_FIELD-64797"
          )
          .build();

  /**
   * Keys removed from the order exclusions when building MLS_CHILD exclusions, so MLS child
   * baskets can show them. Three of them (1348, 1580, 65264) are listed in EXCLUDED_ORDER_FIELDS.
   * All four are also added explicitly to the MLS_CHILD defaults in getDefaultTMFields.
   */
  private static final ImmutableSet<String> INCLUDED_MLS_CHILD_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-1348"
              , "CONSOLIDATED_FIELD-1580"
              , "CONSOLIDATED_FIELD-65263"
              , "CONSOLIDATED_FIELD-65264"
          )
          .build();

  /**
   * These fields are removed from Portfolio and Targets when custom target fields are not enabled for the user.
   */
  private static final ImmutableSet<String> EXCLUDED_CUSTOM_TARGET_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-280"
              , "CONSOLIDATED_FIELD-283"
              , "CONSOLIDATED_FIELD-284"
              , "CONSOLIDATED_FIELD-285"
              , "CONSOLIDATED_FIELD-286"
          )
          .build();

  /**
   * Keys returned as-is for TRACK baskets. Each call maps every key with
   * TMFields.getFieldByStringKey, and no exclusion set or user flag is applied. The ImmutableSet
   * builders keep one copy of a repeated key, at its first position: CONSOLIDATED_FIELD-395
   * appears twice here and once in the result.
   */
  private static final ImmutableSet<String> INCLUDED_TARGET_TRACKING_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-24"
              , "CONSOLIDATED_FIELD-11"
              , "CONSOLIDATED_FIELD-145"
              , "CONSOLIDATED_FIELD-65485"
              , "CONSOLIDATED_FIELD-36944"
              , "CONSOLIDATED_FIELD-65440"
              , "CONSOLIDATED_FIELD-517"
              , "CONSOLIDATED_FIELD-65455"
              , "CONSOLIDATED_FIELD-49207"
              , "CONSOLIDATED_FIELD-378"
              , "CONSOLIDATED_FIELD-65535"
              , "CONSOLIDATED_FIELD-112"
              , "CONSOLIDATED_FIELD-112Date"
              , "CONSOLIDATED_FIELD-45192"
              , "CONSOLIDATED_FIELD-890"
              , "CONSOLIDATED_FIELD-65098"
              , "CONSOLIDATED_FIELD-65099"
              , "CONSOLIDATED_FIELD-569"
              , "CONSOLIDATED_FIELD-348"
              , "CONSOLIDATED_FIELD-65443"
              , "CONSOLIDATED_FIELD-280"
              , "CONSOLIDATED_FIELD-283"
              , "CONSOLIDATED_FIELD-284"
              , "CONSOLIDATED_FIELD-285"
              , "CONSOLIDATED_FIELD-286"
              , "CONSOLIDATED_FIELD-3881"
              , "CONSOLIDATED_FIELD-31"
              , "CONSOLIDATED_FIELD-836"
              , "CONSOLIDATED_FIELD-377"
              , "CONSOLIDATED_FIELD-36871"
              , "CONSOLIDATED_FIELD-65392"
              , "CONSOLIDATED_FIELD-65231"
              , "CONSOLIDATED_FIELD-65442"
              , "CONSOLIDATED_FIELD-65445"
              , "CONSOLIDATED_FIELD-45"
              , "CONSOLIDATED_FIELD-65100"
              , "CONSOLIDATED_FIELD-46645"
              , "CONSOLIDATED_FIELD-253"
              , "CONSOLIDATED_FIELD-883"
              , "CONSOLIDATED_FIELD-1590"
              , "CONSOLIDATED_FIELD-681"
              , "CONSOLIDATED_FIELD-65478"
              , "CONSOLIDATED_FIELD-595"
              , "CONSOLIDATED_FIELD-395"
              , "CONSOLIDATED_FIELD-24638"
              , "CONSOLIDATED_FIELD-1231"
              , "CONSOLIDATED_FIELD-36884"
              , "CONSOLIDATED_FIELD-36877"
              , "CONSOLIDATED_FIELD-717"
              , "CONSOLIDATED_FIELD-65482"
              , "CONSOLIDATED_FIELD-61"
              , "CONSOLIDATED_FIELD-65483"
              , "CONSOLIDATED_FIELD-104"
              , "CONSOLIDATED_FIELD-65444"
              , "CONSOLIDATED_FIELD-65441"
              , "CONSOLIDATED_FIELD-65111"
              , "CONSOLIDATED_FIELD-36873"
              , "CONSOLIDATED_FIELD-22"
              , "CONSOLIDATED_FIELD-26"
              , "CONSOLIDATED_FIELD-269"
              , "CONSOLIDATED_FIELD-1006"
              , "CONSOLIDATED_FIELD-379"
              , "CONSOLIDATED_FIELD-19"
              , "CONSOLIDATED_FIELD-61770"
              , "CONSOLIDATED_FIELD-36969"
              , "CONSOLIDATED_FIELD-36903"
              , "CONSOLIDATED_FIELD-37"
              , "CONSOLIDATED_FIELD-790"
              , "CONSOLIDATED_FIELD-1510"
              , "CONSOLIDATED_FIELD-1509"
              , "CONSOLIDATED_FIELD-65531"
              , "CONSOLIDATED_FIELD-194"
              , "CONSOLIDATED_FIELD-61738"
              , "CONSOLIDATED_FIELD-36904"
              , "CONSOLIDATED_FIELD-46860"
              , "CONSOLIDATED_FIELD-65091"
              , "CONSOLIDATED_FIELD-65103"
              , "CONSOLIDATED_FIELD-65092"
              , "CONSOLIDATED_FIELD-388"
              , "CONSOLIDATED_FIELD-395"
              , "CONSOLIDATED_FIELD-9"
              , "CONSOLIDATED_FIELD-891"
          )
          .build();

  /**
   * Keys returned as-is for TRACK_TRADER_ACTIONS baskets. The SAC brand check in
   * getExcludedFieldIDs is not consulted on this path. So trader action fields such as
   * CONSOLIDATED_FIELD-38160 are returned here even on builds where getExcludedFieldIDs(TARGETS)
   * would remove them.
   */
  private static final ImmutableSet<String> INCLUDED_TRADER_ACTION_TRACKING_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-19"
              , "CONSOLIDATED_FIELD-65482"
              , "CONSOLIDATED_FIELD-3881"
              , "CONSOLIDATED_FIELD-24"
              , "CONSOLIDATED_FIELD-46645"
              , "CONSOLIDATED_FIELD-36903"
              , "CONSOLIDATED_FIELD-38171"
              , "CONSOLIDATED_FIELD-38161"
              , "CONSOLIDATED_FIELD-38162"
              , "CONSOLIDATED_FIELD-38172"
              , "CONSOLIDATED_FIELD-38166"
              , "CONSOLIDATED_FIELD-38160"
              , "CONSOLIDATED_FIELD-38168"
              , "CONSOLIDATED_FIELD-38167"
              , "CONSOLIDATED_FIELD-38169"
              , "CONSOLIDATED_FIELD-38170"
          )
          .build();

  /**
   * Fourteen keys excluded only for TARGETS baskets and only when CompanyBrand.isSAC() is false.
   * They are resolved through TMFields on each such call rather than being cached in a field like
   * the other exclusion sets.
   */
  private static final ImmutableSet<String> EXCLUDED_TRADER_ACTION_FIELDS =
      ImmutableSet.<String>builder()
          .add("CONSOLIDATED_FIELD-38176"
              , "CONSOLIDATED_FIELD-38177"
              , "CONSOLIDATED_FIELD-38178"
              , "CONSOLIDATED_FIELD-38160"
              , "CONSOLIDATED_FIELD-38161"
              , "CONSOLIDATED_FIELD-38162"
              , "CONSOLIDATED_FIELD-38163"
              , "CONSOLIDATED_FIELD-38168"
              , "CONSOLIDATED_FIELD-38166"
              , "CONSOLIDATED_FIELD-38167"
              , "CONSOLIDATED_FIELD-38171"
              , "CONSOLIDATED_FIELD-38172"
              , "CONSOLIDATED_FIELD-38169"
              , "CONSOLIDATED_FIELD-38170"
          )
          .build();

  // @formatter:on

  private static final ImmutableSet<String> DEFAULT_ORDER_FIELDS = DEFAULT_BASKET_FIELDS;
  /**
   * Both default aliases point at the same DEFAULT_BASKET_FIELDS instance. Editing that set
   * changes the defaults for PORTFOLIO, TARGETS, ORDERS and the order part of MLS_CHILD all at
   * once.
   */
  private static final ImmutableSet<String> DEFAULT_TARGET_FIELDS = DEFAULT_BASKET_FIELDS;
  /**
   * The resolved sets are built once, when the class initializes, in the order they appear in the
   * source. They must stay below the string sets they read, because a static final field read
   * before its own initializer has run is still null. TMFields must be able to resolve these keys
   * at the moment DetailsTMFields is first touched.
   */
  private static final ImmutableSet<TMField> DEFAULT_ORDER_FIELD_IDS = TMFields.includeFieldsByStringKey(DEFAULT_ORDER_FIELDS);
  private static final ImmutableSet<TMField> EXCLUDED_ORDER_FIELD_IDS = TMFields.includeFieldsByStringKey(EXCLUDED_ORDER_FIELDS);
  private static final ImmutableSet<TMField> DEFAULT_TARGET_FIELD_IDS = TMFields.includeFieldsByStringKey(DEFAULT_TARGET_FIELDS);
  private static final ImmutableSet<TMField> EXCLUDED_TARGET_FIELD_IDS = TMFields.includeFieldsByStringKey(EXCLUDED_TARGET_FIELDS);
  private static final ImmutableSet<TMField> DEFAULT_POSITION_FIELD_IDS = TMFields.includeFieldsByStringKey(DEFAULT_POSITION_FIELDS);
  private static final ImmutableSet<TMField> EXCLUDED_POSITION_FIELD_IDS = TMFields.includeFieldsByStringKey(EXCLUDED_POSITION_FIELDS);
  /**
   * Used only by the MLS_CHILD branch of getExcludedFieldIDs, where it is added after the filtered
   * order exclusions.
   */
  private static final ImmutableSet<TMField> EXCLUDED_MLS_CHILD_FIELD_IDS = TMFields.includeFieldsByStringKey(EXCLUDED_MLS_CHILD_FIELDS);
  /**
   * Used only as the filter predicate in the MLS_CHILD branch. Its contents are never added to any
   * result here.
   */
  private static final ImmutableSet<TMField> INCLUDED_MLS_CHILD_FIELD_IDS = TMFields.includeFieldsByStringKey(INCLUDED_MLS_CHILD_FIELDS);

  /**
   * Get all TMFields that must be excluded based on the basket type being requested on.
   */
  public static Set<TMField> getExcludedFieldIDs(BasketType basketType) {
    // Both flags start false. When there is no master user, neither the key CONSOLIDATED_FIELD-892
    // nor the custom target fields are excluded on that basis.
    boolean isExcludeHeldField = false;
    boolean isExcludeCustomTargetFields = false;

    // The null check and the two feature reads each call UserData.getMasterUser() separately, so
    // all three rely on it returning the same user within this call.
    if (UserData.getMasterUser() != null) {
      // The flag is the negation of feature 74: a user without that feature gets
      // CONSOLIDATED_FIELD-892 excluded for PORTFOLIO, TARGETS and ORDERS.
      isExcludeHeldField = !UserData.getMasterUser().isFeatureEnabled(74);
      // The flag is the negation of feature 73: a user without that feature gets
      // CONSOLIDATED_FIELD-280 to 286 excluded for PORTFOLIO and TARGETS.
      isExcludeCustomTargetFields = !UserData.getMasterUser().isFeatureEnabled(73);
    }
    // The brand is read on every call and only the TARGETS branch uses it.
    boolean isSacBuild = CompanyBrand.isSAC();

    // ImmutableSet.Builder keeps a single copy of each element, in first-added order, so
    // overlapping sources are harmless. On a non-SAC TARGETS call, CONSOLIDATED_FIELD-38169 comes
    // in from both the trader action set and EXCLUDED_TARGET_FIELD_IDS, yet appears once in the
    // result.
    final ImmutableSet.Builder<TMField> builder = ImmutableSet.builder();
    // Switching on a null basketType throws NullPointerException. Enum values with no case here,
    // such as TRACK and TRACK_TRADER_ACTIONS, fall through and get an empty exclusion set.
    switch (basketType) {
      case PORTFOLIO:
        if (isExcludeHeldField) {
          // CONSOLIDATED_FIELD-892 is in DEFAULT_BASKET_FIELDS, and EXCLUDED_TARGET_FIELDS does
          // not list it. For PORTFOLIO, this line is therefore the only thing that keeps it out of
          // getDefaultTMFields.
          builder.add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-892"));
        }

        if (isExcludeCustomTargetFields) {
          // The custom target keys are resolved on each call. This branch is the only source of
          // their exclusion for PORTFOLIO, because the static target exclusions leave them out.
          builder.addAll(TMFields.includeFieldsByStringKey(EXCLUDED_CUSTOM_TARGET_FIELDS));
        }
        // The static target exclusions are added whether or not either flag is set.
        builder.addAll(EXCLUDED_TARGET_FIELD_IDS);
        break;
      // TARGETS repeats the PORTFOLIO logic and adds only the brand-dependent trader action
      // exclusions. Both types share the same defaults, so the two results differ only in those
      // trader action fields.
      case TARGETS:
        if (isExcludeHeldField) {
          builder.add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-892"));
        }

        if (isExcludeCustomTargetFields) {
          builder.addAll(TMFields.includeFieldsByStringKey(EXCLUDED_CUSTOM_TARGET_FIELDS));
        }
        // On non-SAC builds, all fourteen trader action keys are excluded. On SAC builds, only
        // 38169 and 38170 remain excluded, because they also sit in EXCLUDED_TARGET_FIELDS.
        if (!isSacBuild) {
          builder.addAll(TMFields.includeFieldsByStringKey(EXCLUDED_TRADER_ACTION_FIELDS));
        }
        builder.addAll(EXCLUDED_TARGET_FIELD_IDS);
        break;
      // ORDERS checks the held-field flag but not the custom-target flag. CONSOLIDATED_FIELD-280
      // to 286 are already listed in EXCLUDED_ORDER_FIELDS, so they are excluded regardless.
      case ORDERS:
        if (isExcludeHeldField) {
          builder.add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-892"));
        }

        // Keys such as CONSOLIDATED_FIELD-36904, 22 and 65531 are both order defaults and order
        // exclusions, so getDefaultTMFields(ORDERS) drops them.
        builder.addAll(EXCLUDED_ORDER_FIELD_IDS);
        break;
      // MLS_CHILD applies neither user flag nor the brand, so its result depends only on the three
      // static sets it reads.
      case MLS_CHILD:
        // The order exclusions are added minus the four MLS child inclusions. For example,
        // CONSOLIDATED_FIELD-1348 is an order exclusion but is filtered out here, so it stays
        // visible for MLS child baskets. The filtered stream is collected into a list and then
        // deduplicated by the builder.
        builder.addAll(EXCLUDED_ORDER_FIELD_IDS.stream().filter(f -> !INCLUDED_MLS_CHILD_FIELD_IDS.contains(f)).collect(Collectors.toList()));
        // This set is added after the filter and is not filtered itself. The result is the union
        // of the filtered order exclusions and these keys.
        builder.addAll(EXCLUDED_MLS_CHILD_FIELD_IDS);
        break;
      case POSITION:
        // POSITION reads nothing but its static exclusion set, resolved once at class
        // initialization.
        builder.addAll(EXCLUDED_POSITION_FIELD_IDS);
        break;
    }

    // The built set is immutable, so callers cannot add to or remove from the exclusions.
    return builder.build();
  }

  /**
   * Returns every field available for a basket type. The two tracking types return their fixed
   * lists without looking at any exclusions. Every other type delegates to TMFields.excludeFields,
   * passing the type's exclusion set and a set of field types. Like getExcludedFieldIDs, a null
   * basketType makes the switch throw NullPointerException.
   */
  public static Collection<TMField> getAllFieldsByBasketType(BasketType basketType) {
    Set<TMFieldType> excludeTypes;

    switch (basketType) {
      case MLS_CHILD:
        // Only MLS child baskets pass a field type to exclude. Here that is ANALYTIC, on top of
        // their excluded fields.
        excludeTypes = ImmutableSet.of(TMFieldType.ANALYTIC);
        break;
      case TRACK: {
        // TRACK returns early and never calls getExcludedFieldIDs, so master user flags and the
        // brand do not shape its list. Each key is looked up through TMFields on every call.
        return ImmutableSet.<TMField>builder().addAll(INCLUDED_TARGET_TRACKING_FIELDS.stream().map(TMFields::getFieldByStringKey)
            .collect(Collectors.toList())).build();
      }
      case TRACK_TRADER_ACTIONS: {
        // TRACK_TRADER_ACTIONS likewise skips all exclusions. Its sixteen keys are resolved on
        // each call and returned in declaration order.
        return ImmutableSet.<TMField>builder().addAll(INCLUDED_TRADER_ACTION_TRACKING_FIELDS.stream().map(TMFields::getFieldByStringKey)
            .collect(Collectors.toList())).build();
      }
      default:
        // Every other basket type passes an empty type set, so only the field-level exclusions
        // apply to it.
        excludeTypes = ImmutableSet.of();
        break;
    }

    // The exclusion set is rebuilt for this call, so the result reflects the master user and brand
    // at call time.
    return TMFields.excludeFields(getExcludedFieldIDs(basketType), excludeTypes);
  }

  /**
   * Get all TMFields that will be in a request for a user based on the basket type being requested on. Because of certain
   * permissions, some fields may be removed.
   */
  public static Set<TMField> getDefaultTMFields(BasketType basketType) {
    // The starting value covers any basket type with no case below. TRACK, for example, gets the
    // target defaults minus an empty exclusion set, meaning every DEFAULT_BASKET_FIELDS entry.
    Set<TMField> defaultFields = DEFAULT_TARGET_FIELD_IDS;

    switch (basketType) {
      case PORTFOLIO:
        defaultFields = DEFAULT_TARGET_FIELD_IDS;
        break;
      case TARGETS:
        defaultFields = DEFAULT_TARGET_FIELD_IDS;
        break;
      case ORDERS:
        defaultFields = DEFAULT_ORDER_FIELD_IDS;
        break;
      // The MLS_CHILD defaults are built fresh on each call in this order: four MLS-specific
      // fields, then CONSOLIDATED_FIELD-25, then the order defaults, then CONSOLIDATED_FIELD-45.
      // The first four survive the later subtraction because the MLS_CHILD exclusions filter them
      // out. Many order defaults, such as 36904, 892 and 42, are in EXCLUDED_MLS_CHILD_FIELDS and
      // disappear.
      case MLS_CHILD:
        defaultFields = ImmutableSet.<TMField>builder()
            .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1348"))
            .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1580"))
            .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65264"))
            .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65263"))
            .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-25"))
            .addAll(DEFAULT_ORDER_FIELD_IDS)
            .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45"))
            .build();
        break;
      case POSITION:
        // Position defaults are reduced by EXCLUDED_POSITION_FIELD_IDS. CONSOLIDATED_FIELD-717, 42
        // and 106 appear in both sets, so they drop out here.
        defaultFields = DEFAULT_POSITION_FIELD_IDS;
        break;
    }

    // Guava's Sets.difference returns an unmodifiable view that iterates in defaultFields order
    // and skips anything in the exclusions. Both backing sets here are immutable, so the view does
    // not change after it is returned. For example, an ORDERS call for a user without feature 74
    // loses CONSOLIDATED_FIELD-892 as well as the static order exclusions such as 36904.
    return Sets.difference(defaultFields, getExcludedFieldIDs(basketType));
  }
}
